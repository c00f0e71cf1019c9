/*
 * Inflates a panel layout and forwards taps on its photo view to the host activity. The fragment
 * picks up the host in onAttach, and only when the host implements View.OnClickListener; otherwise
 * taps do nothing.
 */
package com.selnoto.android.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prireno.R;

public class PersonalDialogueMoreFragment extends Fragment {

    private View.OnClickListener clickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_personal_dialogue_more, container, false);
        bindPhotoClick(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the host listener is known before the photo view
        // gets its click handler.
        if (context instanceof View.OnClickListener) {
            clickListener = (View.OnClickListener) context;
        }
    }

    private void bindPhotoClick(View view) {
        PhotoClickListener listener = new PhotoClickListener();
        view.findViewById(R.id.personal_dialogue_more_photo).setOnClickListener(listener);
    }

    private class PhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tapped view itself is passed on, so the host can tell which control was pressed
            // by its id.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

}
