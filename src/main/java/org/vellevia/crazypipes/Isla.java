/*
 * Shows a screen for picking one of seven worlds. Tapping a world's label turns that label white,
 * puts the world's name in the map label and records a world number. The go button then starts
 * Seleccion with that number as the "world" extra, and the back button closes this screen. The
 * per-world handlers take a View and are not registered in onCreate, unlike go and back. Click
 * sounds play through Crazytub's shared static soundPool only while Crazytub.sound is set.
 */
package org.vellevia.crazypipes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Isla extends Activity implements View.OnClickListener {

	private TextView goTV;
	private TextView backTV;
	private TextView mapNameTV = null;
	private TextView[] TV;
	private Resources resources;

	/**
	 * Starts at 1, which matches the garden name set in onCreate, so pressing go without a tap
	 * sends world 1.
	 */
	private int world = 1;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.isla);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The array index does not equal the world number: boat is index 0 but world 4, and garden
		// is index 2 but world 1.
		TV = new TextView[7];
		TV[0] = (TextView) findViewById(R.id.boatnameTV);
		TV[1] = (TextView) findViewById(R.id.desertnameTV);
		TV[2] = (TextView) findViewById(R.id.gardennameTV);
		TV[3] = (TextView) findViewById(R.id.citynameTV);
		TV[4] = (TextView) findViewById(R.id.skynameTV);
		TV[5] = (TextView) findViewById(R.id.spacenameTV);
		TV[6] = (TextView) findViewById(R.id.seanameTV);

		mapNameTV = (TextView) findViewById(R.id.mapnameTV);

		goTV = (TextView) findViewById(R.id.goTV);
		backTV = (TextView) findViewById(R.id.backTV);

		goTV.setOnClickListener(this);
		backTV.setOnClickListener(this);

		
		// The typeface is loaded from assets on every onCreate and applied only to the map name
		// label.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
		mapNameTV.setTypeface(tf);

		resources = getResources();

		mapNameTV.setText(getString(R.string.jardin));

	}

	/**
	 * Turns all seven labels black, then gives the space label (TV[5]) the defecto colour, so the
	 * space label is never black. Each handler calls this before setting its own label white, so
	 * the white would be overwritten if the order were swapped.
	 */
	private void setBlack(){
		for (int i = 0; i < 7; i++)
			TV[i].setTextColor(resources.getColor(R.color.black));
		
		TV[5].setTextColor(resources.getColor(R.color.defecto));
		
	}
	/**
	 * For example, tapping the boat sets world to 4, and TV[0] is the only white label.
	 */
	public void Barco_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);

		mapNameTV.setText(getString(R.string.barco));
		world = 4;
		setBlack();
		TV[0].setTextColor(resources.getColor(R.color.white));

	}

	public void Desierto_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);

		mapNameTV.setText(getString(R.string.desierto));
		world = 2;
		setBlack();
		TV[1].setTextColor(resources.getColor(R.color.white));
	}
	public void Jardin_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);

		mapNameTV.setText(getString(R.string.jardin));
		world = 1;
		setBlack();
		TV[2].setTextColor(resources.getColor(R.color.white));
	}
	public void Ciudad_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);

		mapNameTV.setText(getString(R.string.ciudad));
		world = 3;
		setBlack();
		TV[3].setTextColor(resources.getColor(R.color.white));
	}
	public void Cielo_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);

		mapNameTV.setText(getString(R.string.cielo));
		world = 5;
		setBlack();
		TV[4].setTextColor(resources.getColor(R.color.white));
	}
	public void Espacio_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);

		mapNameTV.setText(getString(R.string.espacio));
		world = 6;
		setBlack();
		// When space is chosen, this white replaces the defecto colour that setBlack just gave
		// TV[5].
		TV[5].setTextColor(resources.getColor(R.color.white));
	}	
	
	public void Mar_Onclick(View v){
		if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId1, 1, 1, 1, 0, 1f);
		
		mapNameTV.setText(getString(R.string.mar));
		world = 7;
		setBlack();
		TV[6].setTextColor(resources.getColor(R.color.white));
	}	
	@Override
	public void onClick(View v) {

		switch(v.getId()) { 
		case R.id.goTV:		
			// The go button plays soundId2, while every world tap plays soundId1.
			if (Crazytub.sound) Crazytub.soundPool.play(Crazytub.soundId2, 1, 1, 1, 0, 1f);

			Intent i = new Intent(this, Seleccion.class);
			// With CLEAR_TOP, if a Seleccion is already on the task stack, the activities above it
			// are removed instead of a new copy being stacked.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			// Sends the most recently tapped world, from 1 to 7.
			i.putExtra("world", world);
	
			startActivity(i);
			break;
		case R.id.backTV:	
			finish();
			break;
		}

	}



}
