package com.syrorio.hellobaby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that shows a progress view until setContentShown(true); subclasses put their own view
 * into its content area with setContentView once the fragment's view exists.
 */
public class ProgressFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_progress, container, false);
	}

	/**
	 * Replaces the content area's view; the view must have no parent.
	 */
	public void setContentView(View view) {
		// getView() only returns the view while the fragment's view exists, so call this after
		// onCreateView.
		ViewGroup content = (ViewGroup) getView().findViewById(R.id.content_container);
		// Old content is removed first so the container holds a single child.
		content.removeAllViews();
		content.addView(view);
	}

	/**
	 * true shows the content and hides the progress view, false the other way round.
	 */
	public void setContentShown(boolean shown) {
		View root = getView();
		// The progress and content containers always have opposite visibility.
		root.findViewById(R.id.progress_container).setVisibility(shown ? View.GONE : View.VISIBLE);
		root.findViewById(R.id.content_container).setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
