/*
 * Fragment base with a short toast on the host activity; any exception from building or showing it
 * is printed, not thrown.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    protected void showToast(String msg) {
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
