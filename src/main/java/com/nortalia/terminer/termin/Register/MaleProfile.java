/*
 * Shows the male page of the gender tabs by inflating a fixed layout; the fragment keeps no state
 * and has no behaviour of its own, so all logic around it lives in the hosting screen.
 */
package com.nortalia.terminer.termin.Register;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortalia.terminer.termin.R;

/**
 * The male page of the gender tabs in signUp2.
 */
public class MaleProfile extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing container lets the layout's root take its layout parameters, while attachToRoot
        // false leaves adding the view to the pager that hosts this fragment.
        return inflater.inflate(R.layout.fragment_male_profile, container, false);
    }
}
