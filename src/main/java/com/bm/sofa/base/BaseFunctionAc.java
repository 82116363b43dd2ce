/*
 * Base for the function screens. It inflates a shared frame that holds the function buttons, puts
 * the subclass's layout from setChildViewById into fl_child, and hides function buttons whose
 * Field count is zero. onBtnClick opens the chosen function screen and finishes the current one,
 * so function screens replace each other rather than stacking. The menu button reveals the bottom
 * bar, and back hides the bar before it leaves. Subclasses handle their own ids first and pass the
 * rest to super.onBtnClick, which ends in BaseAc.
 */
package com.bm.sofa.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bm.sofa.R;
import com.bm.sofa.ac.ColdAc;
import com.bm.sofa.ac.HeatingAc;
import com.bm.sofa.ac.LampAc;
import com.bm.sofa.ac.MassageAc;
import com.bm.sofa.ac.PushrodAc;
import com.bm.sofa.ac.RememberAc;
import com.bm.sofa.ac.SoundAc;
import com.bm.sofa.util.Field;

public abstract class BaseFunctionAc extends BaseAc {
	private LinearLayout ll_bottem;
	protected ImageButton ibtn_pushrod;
	protected ImageButton ibtn_heating;
	protected ImageButton ibtn_cold;
	protected ImageButton ibtn_music;
	protected ImageButton ibtn_lamp;
	protected ImageButton ibtn_massage;

	private FrameLayout fl_child;

	private View function_base_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set here, so subclasses must not call setContentView. Their content
		// arrives only through setChildViewById.
		function_base_view = getLayoutInflater().inflate(R.layout.ac_function_base, null);
		setContentView(function_base_view);
		initLayout();
	}

	private void initLayout() {
		// 基本
		ibtn_pushrod = (ImageButton) findViewById(R.id.ibtn_pushrod);
		ibtn_heating = (ImageButton) findViewById(R.id.ibtn_heating);
		ibtn_cold = (ImageButton) findViewById(R.id.ibtn_cold);
		ibtn_music = (ImageButton) findViewById(R.id.ibtn_music);
		ibtn_lamp = (ImageButton) findViewById(R.id.ibtn_lamp);
		ibtn_massage = (ImageButton) findViewById(R.id.ibtn_massage);

		judgeHavaOrNo();
		fl_child = (FrameLayout) findViewById(R.id.fl_child);
		// setChildViewById runs inside super.onCreate, before the subclass's own onCreate body.
		// Subclasses can find their views only after calling super.
		fl_child.addView(getLayoutInflater().inflate(setChildViewById(), null));
		ll_bottem = (LinearLayout) findViewById(R.id.ll_bottem);
	}

	/**
	 * 根据获取的code判断按钮是否显示
	 */
	private void judgeHavaOrNo() {
		// The counts are read once, in onCreate. Later changes appear only on screens created
		// afterwards. The pushrod button is always visible.
		ibtn_massage.setVisibility(Field.NUM_BB != 0 ? View.VISIBLE : View.GONE);
		ibtn_heating.setVisibility(Field.NUM_CC != 0 ? View.VISIBLE : View.GONE);
		ibtn_cold.setVisibility(Field.NUM_DD != 0 ? View.VISIBLE : View.GONE);
		ibtn_lamp.setVisibility(Field.NUM_EE != 0 ? View.VISIBLE : View.GONE);
		ibtn_music.setVisibility(Field.NUM_FF != 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_menu:// 菜单
				// The menu button only opens the bar. The back key closes it.
				if (!ll_bottem.isShown()) {
					ll_bottem.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ibtn_side_bar:
				startActivity(new Intent(this, RememberAc.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				break;
			// --------下面的功能页面走这里-------------
			case R.id.ibtn_pushrod:
				go2OtherFunction(PushrodAc.class);
				break;
			case R.id.ibtn_heating:
				go2OtherFunction(HeatingAc.class);
				break;
			case R.id.ibtn_cold:
				go2OtherFunction(ColdAc.class);
				break;
			case R.id.ibtn_music:
				go2OtherFunction(SoundAc.class);
				break;
			case R.id.ibtn_lamp:
				go2OtherFunction(LampAc.class);
				break;
			case R.id.ibtn_massage:
				go2OtherFunction(MassageAc.class);
				break;
			default:
				super.onBtnClick(v);
				break;
		}
	}

	private <T> void go2OtherFunction(Class<T> clazz) {
		Intent intent = new Intent(this, clazz);
		startAc(intent);
		// Finishing here swaps out the current function screen, so back from the new screen
		// returns to whatever was below it.
		finish();
	}

	protected abstract int setChildViewById();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_bottem.isShown()) {
				ll_bottem.setVisibility(View.GONE);
			} else {
				// BaseAc then finishes the screen with its exit animation. Its return value is
				// ignored because back is always reported as handled.
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		// Other keys, such as volume, go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
