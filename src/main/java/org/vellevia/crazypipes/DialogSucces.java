/*
 * The end-of-level dialog. If type is 1, it shows the success layout, listing each pipe count
 * times its Utils score and the total. Any other type shows the shorter failure layout. Both
 * layouts offer retry, which restarts Game at the same world and level, and menu, which opens
 * Seleccion. Both actions first cancel the Game timer. Back is consumed, so the player must pick
 * one of the two.
 */
package org.vellevia.crazypipes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DialogSucces extends Dialog implements View.OnClickListener{

	/**
	 * Must be a Game instance, because onClick casts it to call cancelTimer.
	 */
	private Context context;
	
	private TextView titTV, tubhoriTV, tubcurvaTV, tub3TV, tub4TV, totalTV;
	private View retrocesoTV, menuTV;
	private int world = 1;
	private int stage = 1;
	
	public DialogSucces(Context context, int theme, int world, int level, int tubhori, int tubcurva, int tub3, int tub4,int type) {
		super(context, theme);
		this.context=context;
		this.world=world;
		this.stage=level;
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();

		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bauhaus93.ttf");
		
		if(type==1)
		{
			setContentView(R.layout.succes);
			
			titTV  = (TextView)findViewById(R.id.tit_success);
			tubhoriTV = (TextView)findViewById(R.id.tubhoris);
			tubcurvaTV = (TextView)findViewById(R.id.tubcurvas);
			tub3TV = (TextView)findViewById(R.id.tub3s);
			tub4TV = (TextView)findViewById(R.id.tub4s);
			totalTV = (TextView)findViewById(R.id.totals);
			
			// A zero count leaves the layout's own text in place. For example, tubhori = 3 gives
			// "x 3 = " followed by 3*puntuacionTubhori and " Pts ".
			if(tubhori != 0)
				tubhoriTV.setText("x " + tubhori + " = "+ Utils.puntuacionTubhori*tubhori +" Pts ");
			if(tubcurva != 0)
				tubcurvaTV.setText("x " + tubcurva + " = " + Utils.puntuacionTubgiro*tubcurva +" Pts ");
			if(tub3 != 0)
				tub3TV.setText("x " + tub3 + " = " + Utils.puntuacionTub3*tub3 +" Pts ");
			if(tub4 != 0)
				tub4TV.setText("x " + tub4 + " = " + Utils.puntuacionTub4*tub4 +" Pts ");
			totalTV.setText("  Score : " + Utils.getpuntuacionTotal(tubhori, tubcurva, tub3, tub4) + " Pts  ");
			
			// The cast applies before the division: a 1920 height gives (int)6528.0/5 = 1305.
			this.getWindow().setLayout( (6*width)/7, (int) (3.4*height)/5);
			totalTV.setTypeface(myTypeface);
		}
		else
		{
			setContentView(R.layout.nosucces);
			
			titTV  = (TextView)findViewById(R.id.tit_nosuccess);
			
			// The failure layout is shorter: a 1920 height gives 2880/5 = 576.
			this.getWindow().setLayout( (6*width)/7, (int) (1.5*height)/5);
		}

		titTV.setTypeface(myTypeface);

		// Both layouts must contain the reintentars and menus ids, since both are read here
		// whatever the type.
		retrocesoTV = findViewById(R.id.reintentars);
		menuTV = findViewById(R.id.menus);
		
		retrocesoTV.setOnClickListener(this);
		menuTV.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is swallowed without dismissing, unlike the instruction dialogs.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	        && (event.getRepeatCount() == 0)) {
	    	// BACK PRESS
	    	// Consume the event
	    	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancels the running timer before restarting Game with the same world and number extras.
		if(id==R.id.reintentars)
		{
			((Game)context).cancelTimer();
			Intent scene2 = new Intent(context,Game.class);
			scene2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			scene2.putExtra("world", world);
			scene2.putExtra("number", stage);
			context.startActivity(scene2);
			this.dismiss();
		}
		else if(id==R.id.menus)
		{
			((Game)context).cancelTimer();
			Intent scene2 = new Intent(context,Seleccion.class);
			scene2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			scene2.putExtra("world", world);
			scene2.putExtra("number", stage);
			context.startActivity(scene2);
			this.dismiss();
		}
	}
}
