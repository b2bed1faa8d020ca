package hu.jalmetra.EContentViewer.games;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns a view around its vertical axis from one angle to another. Every start builds its own
 * animator, so one instance can run on several views at once.
 */
public class MyObjectAnimator {

	public interface MyListener {
		public void onAnimationEnd();
	}

	private static final long DURATION = 150;

	private float fromDegrees;
	private float toDegrees;

	public MyObjectAnimator(float fromDegrees, float toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
	}

	public void start(View target, final MyListener listener) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotationY", fromDegrees, toDegrees);
		animator.setDuration(DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}
		});
		animator.start();
	}
}
