/*
 * Gives typed access to the three required child views of the fragment_chat_templates layout, one
 * of which is the app's own AnswerOptionView. inflate creates the layout unattached, adds it to
 * parent if asked, then passes the root to bind. bind builds the binding only when all three
 * children are found by ID and throws otherwise. The root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.pelnoto.beer.R;
import se.pelnoto.beer.app.chat.AnswerOptionView;
import androidx.viewbinding.ViewBindings;

public final class ChatTemplatesBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView addNewAnswerButton;

    @NonNull
    public final AnswerOptionView answerOptionView;

    @NonNull
    public final EditText editMessageView;

    private ChatTemplatesBinding(@NonNull LinearLayout rootView,
                                 @NonNull TextView addNewAnswerButton,
                                 @NonNull AnswerOptionView answerOptionView,
                                 @NonNull EditText editMessageView) {
        this.rootView = rootView;
        this.addNewAnswerButton = addNewAnswerButton;
        this.answerOptionView = answerOptionView;
        this.editMessageView = editMessageView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChatTemplatesBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // false keeps the layout's own root as the returned view even when a parent is given;
        // parent then only provides layout parameters.
        View root = inflater.inflate(
            R.layout.fragment_chat_templates,
            parent,
            false
        );
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChatTemplatesBinding bind(@NonNull View rootView) {
        // Looks up each required child view; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.addNewAnswerButton;
            TextView addNewAnswerButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (addNewAnswerButton == null) {
                break missingId;
            }

            id = R.id.answerOptionView;
            // A view of another class registered under this ID makes the cast throw
            // ClassCastException. An absent view yields null instead and is handled by the check
            // below.
            AnswerOptionView answerOptionView = (AnswerOptionView) ViewBindings.findChildViewById(rootView, id);
            if (answerOptionView == null) {
                break missingId;
            }

            id = R.id.editMessageView;
            EditText editMessageView = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (editMessageView == null) {
                break missingId;
            }

            return new ChatTemplatesBinding((LinearLayout)rootView, addNewAnswerButton,
                answerOptionView, editMessageView);
        }
        // id still holds the last ID tried, so the message names the view that was not found, for
        // example the editMessageView ID when only that one is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
