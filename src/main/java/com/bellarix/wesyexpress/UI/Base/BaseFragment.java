/*
 * Gives fragments a one-call toast helper; requireContext throws if the fragment is unattached.
 */
package com.bellarix.wesyexpress.UI.Base;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected void showMessage(String message, int toastDuration){
        Toast.makeText(requireContext(), message, toastDuration).show();
    }
}
