/*
 * A help dialog that first shows seven world labels. Tapping a label records that world's index.
 * The first such tap switches the content to the instruction layout, and the background is then
 * set to that world's instruction image. Later label taps reuse the same layout and only change
 * the background. Back closes the dialog.
 */
package org.vellevia.crazypipes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogAyuda extends Dialog implements View.OnClickListener{
	private LinearLayout layout;
	/**
	 * Indexed by worldIndex.
	 */
	private int[] res;
	private int worldIndex;
	private TextView w1TV,w2TV,w3TV,w4TV,w5TV,w6TV,w7TV;
	/**
	 * Set after the first switch to the instruction layout, so setContentView runs only once.
	 */
	private boolean iniciado;
	
	public DialogAyuda(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seleccionyuda);
		
		// Index order must match the worldIndex values set in onClick, with world 1 at index 0.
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
		// Width is 6.5/7 of the screen and height is 3/5, both with integer division. For example,
		// a 1080x1920 screen gives (6480+540)/7 = 1002 by 3*1920/5 = 1152.
		this.getWindow().setLayout( (6*width+width/2)/7, 3*height/5);
		worldIndex=0;
		iniciado=false;
		
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bauhaus93.ttf");
		
		w1TV=(TextView)findViewById(R.id.w1a1);
		w2TV=(TextView)findViewById(R.id.w2a);
		w3TV=(TextView)findViewById(R.id.w3a);
		w4TV=(TextView)findViewById(R.id.w4a);
		w5TV=(TextView)findViewById(R.id.w5a);
		w6TV=(TextView)findViewById(R.id.w6a);
		w7TV=(TextView)findViewById(R.id.w7a);
		
		w1TV.setOnClickListener(this);
		w2TV.setOnClickListener(this);
		w3TV.setOnClickListener(this);
		w4TV.setOnClickListener(this);
		w5TV.setOnClickListener(this);
		w6TV.setOnClickListener(this);
		w7TV.setOnClickListener(this);
		
		w1TV.setTypeface(myTypeface);
		w2TV.setTypeface(myTypeface);
		w3TV.setTypeface(myTypeface);
		w4TV.setTypeface(myTypeface);
		w5TV.setTypeface(myTypeface);
		w6TV.setTypeface(myTypeface);
		w7TV.setTypeface(myTypeface);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Requiring a repeat count of 0 means a held Back key is handled only on its first event.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	        && (event.getRepeatCount() == 0)) {
	    	// BACK PRESS
	            this.dismiss();
	    	// Consume the event
	    	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v)
	{
		int id = v.getId();
		
		if(id==R.id.w1a1)
			worldIndex=0;
		else if(id==R.id.w2a)
			worldIndex=1;
		else if(id==R.id.w3a)
			worldIndex=2;
		else if(id==R.id.w4a)
			worldIndex=3;
		else if(id==R.id.w5a)
			worldIndex=4;
		else if(id==R.id.w6a)
			worldIndex=5;
		else if(id==R.id.w7a)
			worldIndex=6;
		// Clicks from any other view leave worldIndex and the content unchanged.
		if(id==R.id.w1a1 || id==R.id.w2a || id==R.id.w3a || id==R.id.w4a || id==R.id.w5a || id==R.id.w6a || id==R.id.w7a)
		{
			if(!iniciado)
			{
				setContentView(R.layout.instruc);
				iniciado=true;
			}
			// Looked up again on each click because the content view may have just been replaced.
			layout = (LinearLayout)findViewById(R.id.layoutinstruc);
			layout.setBackgroundResource(res[worldIndex]);
		}
	}
}
