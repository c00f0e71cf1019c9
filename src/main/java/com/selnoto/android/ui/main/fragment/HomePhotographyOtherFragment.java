/*
 * Supplies a home-screen page that only inflates the fragment_home_photography_other layout and
 * returns it unattached, leaving the container to add it. It is declared as a click listener, but
 * its onClick body is empty.
 */
package com.selnoto.android.ui.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseFragment;

public class HomePhotographyOtherFragment extends BaseFragment implements View.OnClickListener {

    /** ================ Lifecycle ================ **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_photography_other, container, false);
    }

    @Override
    public void onClick(View view) {

    }

}
