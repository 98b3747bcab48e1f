package garririo;

import com.huawei.riemann.common.api.location.CityTileCallback;

import re.TileSource;

public class GarriRioProvider implements CityTileCallback {

    private int tileCols;
    private int tileRows;
    private TileSource tileSource;

    public GarriRioProvider(int tileCols, int tileRows) {
        this.tileCols = tileCols;
        this.tileRows = tileRows;
        tileSource = new TileSource(tileCols, tileRows);
    }

    /**
     * Gets the tile bytes for the given index, recreating the tile source if needed.
     *
     * @param tileIndex the tile index
     * @return the tile byte array
     */
    @Override
    public byte[] get(long tileIndex) {
        // When the field is null it is rebuilt from the stored column and row counts, so every
        // call reads from a source with the same grid size.
        if (null == tileSource) {
            tileSource = new TileSource(tileCols, tileRows);
        }
        return tileSource.getTile(tileIndex);
    }

}
