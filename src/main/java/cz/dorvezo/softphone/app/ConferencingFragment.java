package cz.dorvezo.softphone.app;

public class ConferencingFragment extends HomeFragment {
}
