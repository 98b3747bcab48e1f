// Stand-in for Huawei HMS maps (com.huawei.hms.maps, not served): an androidx Fragment whose view
// is a plain FrameLayout; getMapAsync calls back at once with the fragment's HuaweiMap (one per
// fragment view). A test reads the map the same way: fragment.getMapAsync { map -> ... }.
// Subclassed by app/map2/FriendsMapFragment.kt.
package com.huawei.hms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private HuaweiMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new HuaweiMap(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new HuaweiMap(getView());
        callback.onMapReady(map);
    }
}
