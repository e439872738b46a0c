package com.mironex.youlouk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mironex.youlouk.databinding.AppFragmentBannerBinding;

/**
 * One page of the paywall's banner: a title over a description, both set through the Builder.
 */
public class AppBannerFragment extends Fragment {

    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    // The texts travel in the arguments, so a page the system recreates shows them again.
    public static final class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(String title) {
            args.putString(TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            args.putString(DESCRIPTION, description);
            return this;
        }

        /**
         * Every build hands out this Builder's one Bundle, so each Builder should make a single
         * fragment.
         */
        public AppBannerFragment build() {
            AppBannerFragment fragment = new AppBannerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppFragmentBannerBinding binding = AppFragmentBannerBinding.inflate(inflater, container, false);
        // requireArguments throws for a fragment made without the Builder. A text that was never
        // set shows as empty.
        binding.titleText.setText(requireArguments().getString(TITLE));
        binding.descriptionText.setText(requireArguments().getString(DESCRIPTION));
        return binding.getRoot();
    }
}
