/*
 * Abstract base for fragments: it holds the MyApp singleton, declares the same three setup hooks
 * as the activity base, and forwards back presses and result codes to the host activity, doing
 * nothing while the fragment is detached.
 */
package com.example.liteformvmaster.common;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.liteformvmaster.MyApp;

public abstract class BaseFragment extends Fragment {
    protected MyApp myApp = MyApp.getInstance();

    protected abstract void initViews(View view);

    protected abstract void setListeners();

    protected abstract void updateViews();

    protected void onBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return;
    }

    protected void setResult(int result) {
        if (getActivity() != null) {
            getActivity().setResult(result);
        }
        return;
    }
}
