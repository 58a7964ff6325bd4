/*
 * Shows the instruction image for one world, given as mundo counted from 1, in a dialog sized like
 * the help dialog. A tap on the image or Back closes it. mundo must be between 1 and 7, because it
 * indexes a seven-entry array as mundo-1.
 */
package org.vellevia.crazypipes;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DialogIns extends Dialog implements View.OnClickListener{

	private LinearLayout layout;
	private int[] res;
	
	public DialogIns(Context context, int theme, int mundo) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		res=new int[7];
		res[0]=R.drawable.instruccionesjardin;
		res[1]=R.drawable.instruccionesdesierto;
		res[2]=R.drawable.instruccionesciudad;
		res[3]=R.drawable.instruccionesbarco;
		res[4]=R.drawable.instruccionescielo;
		res[5]=R.drawable.instruccionesmarte;
		res[6]=R.drawable.instruccionesmar;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		
		// Same sizing as the help dialog: 6.5/7 of the width and 3/5 of the height.
		this.getWindow().setLayout( (6*width+width/2)/7, 3*height/5);
		
		setContentView(R.layout.instruc);
		layout = (LinearLayout) findViewById(R.id.layoutinstruc);
		layout.setBackgroundResource(res[mundo-1]);
		// The image fills the layout, so a tap anywhere on it closes the dialog.
		layout.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	        && (event.getRepeatCount() == 0)) {
	    	// BACK PRESS
	            this.dismiss();
	    	// Consume the event
	    	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}
}
