/*
 * Plays a timed slideshow of four eye-exercise images. Tapping start fills the ViewFlipper, flips
 * a page every 8000 ms, and starts a CountDownTimer that covers exactly one pass before it hides
 * the slideshow again. The isPlaying flag is shared between the start button, the timer and
 * onKeyDown. While the flag is set, back stops the show instead of leaving the screen.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.solvilor.greenw.student.R;

public class EyeExercisesActivity extends Activity {

	private ImageButton backImageButton;
	private ImageButton startBtn;
	private ViewFlipper eyeFlipper;
	private LinearLayout exercisesLayout;
	/**
	 * Set only when a run starts, and cleared when the timer finishes or back stops the run.
	 */
	private boolean isPlaying = false;
	private int[] imgs;
	private CountDownTimer timer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_eyeexercises);
		backImageButton = (ImageButton) findViewById(R.id.back_imageButton);
		startBtn = (ImageButton) findViewById(R.id.startBtn);
		exercisesLayout = (LinearLayout) findViewById(R.id.exercisesLayout);
		eyeFlipper = (ViewFlipper) findViewById(R.id.eyeFlipper);
		// The slideshow area stays hidden until start is tapped.
		exercisesLayout.setVisibility(View.GONE);

		backImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isPlaying = true;
				exercisesLayout.setVisibility(View.VISIBLE);
				imgs = new int[] { R.drawable.eye_eye_exercises_0,
						R.drawable.eye_eye_exercises_1,
						R.drawable.eye_eye_exercises_2,
						R.drawable.eye_eye_exercises_3 };
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				// drop the pages of an earlier run so each run shows one pass
				eyeFlipper.removeAllViews();
				// 循环加入图片
				for (int i = 0; i < imgs.length; i++) {
					ImageView imgView = new ImageView(EyeExercisesActivity.this);
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					imgView.setImageResource(imgs[i]);
					eyeFlipper.addView(imgView, params);

				}
				eyeFlipper.setAutoStart(true);
				// This interval matches the timer tick below, so the timer ends just as the last
				// of the four pages has had its 8000 ms.
				eyeFlipper.setFlipInterval(8000);
				Animation rInAnim = AnimationUtils.loadAnimation(
						EyeExercisesActivity.this, R.anim.eye_push_left_in);
				Animation rOutAnim = AnimationUtils.loadAnimation(
						EyeExercisesActivity.this, R.anim.eye_push_left_out);
				eyeFlipper.setInAnimation(rInAnim);
				eyeFlipper.setOutAnimation(rOutAnim);
				eyeFlipper.startFlipping();

				// a run started again replaces the earlier run's timer, which would end it early
				if (timer != null) {
					timer.cancel();
				}
				// With four images, the total is 8000 × 4 = 32000 ms, one tick per page. onFinish
				// then returns the screen to its idle state.
				timer = new CountDownTimer(8000 * imgs.length, 8000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						isPlaying = false;
						eyeFlipper.stopFlipping();
						exercisesLayout.setVisibility(View.GONE);

					}
				}.start();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuccess = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isPlaying) {
				isPlaying = false;
				// timer is never null here, because isPlaying becomes true only in the start
				// click, which always creates a timer.
				timer.cancel();
				eyeFlipper.stopFlipping();
				exercisesLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else {
			// Keys other than back keep their default handling.
			isSuccess = super.onKeyDown(keyCode, event);
		}
		return isSuccess;
	}

}
