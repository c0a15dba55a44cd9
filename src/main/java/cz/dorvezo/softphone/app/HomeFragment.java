package cz.dorvezo.softphone.app;

import android.view.WindowManager;

import cz.dorvezo.app.Fragment;

/**
 * A fragment shown as one of the home screen tabs. The home activity tells it when its tab is
 * selected or left and offers it the back press first.
 */
public abstract class HomeFragment extends Fragment {
    private String mFragmentTag;
    private boolean mSelected;

    /**
     * The tab's tag; a fragment restored by the fragment manager keeps it as its tag.
     */
    public String getFragmentTag() {
        return mFragmentTag != null ? mFragmentTag : getTag();
    }

    public void setFragmentTag(String tag) {
        mFragmentTag = tag;
    }

    public HomeActionBarAdapter getHomeActionBarAdapter() {
        return new HomeActionBarAdapter(requireActivity());
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void onSelected() {
        mSelected = true;
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(getSoftInputMode());
        }
    }

    public void onDeselected() {
        mSelected = false;
    }

    /**
     * @return True when the back press was handled
     */
    public boolean onBackPressed() {
        return false;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
}
