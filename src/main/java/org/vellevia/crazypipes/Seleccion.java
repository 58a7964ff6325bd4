/*
 * Shows a grid of sixteen stage cells for one world and pages through the world's 32 stages,
 * sixteen to a page. onCreate reads the world and a stage number from the launching intent. It
 * sets the world's background and shows an intro dialog the first time that world is opened. It
 * then loads each stage's status code through Utils.getSeleccion and draws the page that contains
 * the given stage. onClick turns a tapped cell plus the current page into a stage number from 1 to
 * 32. It starts Game with that world and number, or offers a confirmation dialog when the stage's
 * status is 2, and the arrow views switch pages or close the screen. The page field and the stages
 * array are the state that both methods share.
 */
package org.vellevia.crazypipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Selección de fase de cada Mundo en el juego
 */
public class Seleccion extends Activity implements OnClickListener{

	/**
	 * Sixteen grid cells in row-major order: cell i stands for stage i+1 on page 1 and for stage
	 * i+17 on page 2.
	 */
	private TextView[] TV;
	private TextView backTV;
	private TextView nextTV;
	private TextView posTV;
	
	/**
	 * Status code per stage, read by Utils.getSeleccion: 0 playable, 1 completed, 2 unavailable;
	 * other values leave a cell's background as it is.
	 */
	private int [] stages;
	/**
	 * Current page, 1 or 2; it decides which half of stages a cell shows and what a cell tap or
	 * the back arrow does.
	 */
	private int page;
	private int world = 1;
	private int number = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seleccion);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//fases
		TV = new TextView[16];
		TV[0] = (TextView) findViewById(R.id.f11);
		TV[1] = (TextView) findViewById(R.id.f12);
		TV[2] = (TextView) findViewById(R.id.f13);
		TV[3] = (TextView) findViewById(R.id.f14);
		TV[4] = (TextView) findViewById(R.id.f21);
		TV[5] = (TextView) findViewById(R.id.f22);
		TV[6] = (TextView) findViewById(R.id.f23);
		TV[7] = (TextView) findViewById(R.id.f24);
		TV[8] = (TextView) findViewById(R.id.f31);
		TV[9] = (TextView) findViewById(R.id.f32);
		TV[10] = (TextView) findViewById(R.id.f33);
		TV[11] = (TextView) findViewById(R.id.f34);
		TV[12] = (TextView) findViewById(R.id.f41);
		TV[13] = (TextView) findViewById(R.id.f42);
		TV[14] = (TextView) findViewById(R.id.f43);
		TV[15] = (TextView) findViewById(R.id.f44);

		// Every cell and all three arrow views share this activity as listener, so onClick has to
		// dispatch on the view id.
		TV[0].setOnClickListener(this);
		TV[1].setOnClickListener(this);
		TV[2].setOnClickListener(this);
		TV[3].setOnClickListener(this);
		TV[4].setOnClickListener(this);
		TV[5].setOnClickListener(this);
		TV[6].setOnClickListener(this);
		TV[7].setOnClickListener(this);
		TV[8].setOnClickListener(this);
		TV[9].setOnClickListener(this);
		TV[10].setOnClickListener(this);
		TV[11].setOnClickListener(this);
		TV[12].setOnClickListener(this);
		TV[13].setOnClickListener(this);
		TV[14].setOnClickListener(this);
		TV[15].setOnClickListener(this);

		backTV = (TextView) findViewById(R.id.backTVsel);
		nextTV = (TextView) findViewById(R.id.nextTVsel);
		posTV = (TextView) findViewById(R.id.posTVsel);

		backTV.setOnClickListener(this);
		nextTV.setOnClickListener(this);
		posTV.setOnClickListener(this);

		//layout
		page = 1;
		// With no "world" extra the screen falls back to world 1.
		world = getIntent().getIntExtra("world", 1);
		
		LinearLayout layout=(LinearLayout) findViewById(R.id.layoutSel);
		int id = 0;
		
		// The preference key is "b" followed by the world, e.g. "b3" for world 3, and records that
		// world's intro dialog as already shown.
		String s="b";
		SharedPreferences.Editor e=Crazytub.sp.edit();
		
		// A world outside 1..7 leaves id at 0, which setBackgroundResource treats as removing the
		// background.
		if (world==1)
			id=R.drawable.seleccionmundo1;
		else if (world==2)
			id=R.drawable.seleccionmundo3;
		else if (world==3)
			id=R.drawable.seleccionmundo2;
		else if (world==4)
			id=R.drawable.seleccionmundo4;
		else if (world==5)
			id=R.drawable.seleccionmundo5;
		else if (world==6)
			id=R.drawable.seleccionmundo6;
		else if (world==7)
			id=R.drawable.seleccionmundo7;
	
		// The flag is committed before the dialog is shown, so the dialog appears only on the
		// first opening of this world's selection.
		if(!Crazytub.sp.getBoolean(s+world,false)){//no ha pasado nada todavia
			e.putBoolean(s+world,true);
			e.commit();
			
			DialogIns di=new DialogIns(Seleccion.this,android.R.style.Theme_Translucent_NoTitleBar,world);
			di.show();							
		}
		
		layout.setBackgroundResource(id);
		
		//box status of this selection
		Utils u = new Utils(this);
		// Always SIZE_WORLD (32) entries, so both pages can index it up to 31.
		stages = u.getSeleccion(world);		
		
		// The incoming stage number picks the first page shown: 1..16 opens page 1 and 17 or more
		// opens page 2, e.g. number 20 opens page 2.
		number = getIntent().getIntExtra("number", 1);
		
		///status
		if (number<17){
			for (int i=0; i<16; i++){
				// Padding keeps labels of equal width: one-digit numbers get two spaces each side
				// and two-digit numbers one, e.g. "  9  " and " 10 ".
				if (i<9)
					TV[i].setText("  "+(i+1)+"  ");
				else
					TV[i].setText(" "+(i+1)+" ");
				if (stages[i]==0)
					TV[i].setBackgroundResource(R.drawable.new_img);
				else if (stages[i]==1)
					TV[i].setBackgroundResource(R.drawable.done_img);
				else if (stages[i]==2)
					TV[i].setBackgroundResource(R.drawable.new_img_no);
			}
			posTV.setText("  1/2  ");
			page = 1;
		}
		else{
			for (int i=0; i<16; i++){
				// Page-2 cells show blanks instead of numbers, while cell i takes the status of
				// stages[i+16].
				TV[i].setText("     ");
				if (stages[i+16]==0)
					TV[i].setBackgroundResource(R.drawable.new_img);
				else if (stages[i+16]==1)
					TV[i].setBackgroundResource(R.drawable.done_img);
				else if (stages[i+16]==2)
					TV[i].setBackgroundResource(R.drawable.new_img_no);
			}
			posTV.setText("  2/2  ");
			page = 2;
		}
	}
	
	/** Dependendo del boton pulsado: pagina siguiente, atras o fase */
	public void onClick(View v){
		// This local shadows the field and stays 1 for arrow taps.
		int number = 1;
		
		switch(v.getId()){
		
		//fases
		case R.id.f11://fase 1
		{
			// Page 1 gives the cell's position 1..16 and page 2 adds 16, e.g. f23 (cell 6) gives
			// stage 7 or stage 23.
			if (page==1){
				number =1;			
			}
			else{
				number =17;
			}
			break;
		}
		case R.id.f12://fase 2
		{
			if (page==1){
				number =2;			
			}
			else{
				number =18;			
			}
			break;
		}
		case R.id.f13://fase 3
		{
			if (page==1){
				number =3;			
			}
			else{
				number =19;			
			}
			break;
		}
		case R.id.f14://fase 4
		{
			if (page==1){
				number =4;			
			}
			else{
				number =20;			
			}
			break;
		}
		case R.id.f21://fase 5
		{
			if (page==1){
				number =5;			
			}
			else{
				number =21;			
			}
			break;
		}
		case R.id.f22://fase 6
		{
			if (page==1){
				number =6;			
			}
			else{
				number =22;			
			}
			break;
		}
		case R.id.f23://fase 7
		{
			if (page==1){
				number =7;			
			}
			else{
				number =23;			
			}
			break;
		}
		case R.id.f24://fase 8
		{
			if (page==1){
				number =8;			
			}
			else{
				number =24;			
			}
			break;
		}
		case R.id.f31://fase 9
		{
			if (page==1){
				number =9;			
			}
			else{
				number =25;			
			}
			break;
		}
		case R.id.f32://fase 10
		{
			if (page==1){
				number =10;			
			}
			else{
				number =26;			
			}
			break;
		}
		case R.id.f33://fase 11
		{
			if (page==1){
				number =11;			
			}
			else{
				number =27;			
			}
			break;
		}
		case R.id.f34://fase 12
		{
			if (page==1){
				number =12;			
			}
			else{
				number =28;			
			}
			break;
		}
		case R.id.f41://fase 13
		{
			if (page==1){
				number =13;			
			}
			else{
				number =29;			
			}
			break;
		}
		case R.id.f42://fase 14
		{
			if (page==1){
				number =14;			
			}
			else{
				number =30;			
			}
			break;
		}
		case R.id.f43://fase 15
		{
			if (page==1){
				number =15;			
			}
			else{
				number =31;			
			}
			break;
		}
		case R.id.f44://fase 16
		{
			if (page==1){
				number =16;			
			}
			else{
				number =32;			
			}
			break;
		}
		//flechas
		case R.id.backTVsel://atras
		{
			// On page 1 back closes the screen; on page 2 it redraws page 1 the same way onCreate
			// does.
			if (page==1){
					//volver al menu principal
					finish();
					
			}
			else{
				page=1;
				//status
				for (int i=0; i<16; i++){
					if (i<9)
						TV[i].setText("  "+(i+1)+"  ");
					else
						TV[i].setText(" "+(i+1)+" ");
					if (stages[i]==0)
						TV[i].setBackgroundResource(R.drawable.new_img);
					else if (stages[i]==1)
						TV[i].setBackgroundResource(R.drawable.done_img);
					else if (stages[i]==2)
						TV[i].setBackgroundResource(R.drawable.new_img_no);
				}
				posTV.setText("  1/2  ");			
				//page1
			}
			
			break;
		}
		case R.id.nextTVsel://siguiente
		{
			// Next only acts from page 1; tapping it on page 2 changes nothing.
			if (page!=2){
				page=2;
				//status
				for (int i=0; i<16; i++){
					TV[i].setText("     ");
					if (stages[i+16]==0)
						TV[i].setBackgroundResource(R.drawable.new_img);
					else if (stages[i+16]==1)
						TV[i].setBackgroundResource(R.drawable.done_img);
					else if (stages[i+16]==2)
						TV[i].setBackgroundResource(R.drawable.new_img_no);
				}
				posTV.setText("  2/2  ");
				//page2
			}
			
			break;
		}
		}
		//go to Game mode
		if(v.getId() == R.id.f11 || v.getId() == R.id.f12 
				|| v.getId() == R.id.f13 || v.getId() == R.id.f14 || v.getId() == R.id.f21 
				|| v.getId() == R.id.f22 || v.getId() == R.id.f23 || v.getId() == R.id.f24 
				|| v.getId() == R.id.f31 || v.getId() == R.id.f32 || v.getId() == R.id.f33 
				|| v.getId() == R.id.f34 || v.getId() == R.id.f41 || v.getId() == R.id.f42 
				|| v.getId() == R.id.f43 || v.getId() == R.id.f44){
			
			// Only a stage whose status is not 2 starts Game, which gets the stage number and
			// world as extras.
			if(stages[number-1]!=2){
				Intent viewIntent = new Intent(this, Game.class); 
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				viewIntent.putExtra("number", number);
				viewIntent.putExtra("world", world);
				startActivity(viewIntent);
			}
		}		
		if(v.getId() == R.id.f11 || v.getId() == R.id.f12 
			|| v.getId() == R.id.f13 || v.getId() == R.id.f14 || v.getId() == R.id.f21 
			|| v.getId() == R.id.f22 || v.getId() == R.id.f23 || v.getId() == R.id.f24 
			|| v.getId() == R.id.f31 || v.getId() == R.id.f32 || v.getId() == R.id.f33 
			|| v.getId() == R.id.f34 || v.getId() == R.id.f41 || v.getId() == R.id.f42 
			|| v.getId() == R.id.f43 || v.getId() == R.id.f44){
			
			// The same cell test runs a second time so that a status-2 stage shows the dialog
			// instead of starting, and each cell tap does exactly one of the two.
			if(stages[number-1]==2)
				showConfirmationDialog2();
		}
		
		//SONIDOS
		if(Crazytub.sound)
		{
			// When Crazytub.sound is set, every tap plays this sound, arrows and unavailable
			// stages included.
			Crazytub.soundPool.play(Crazytub.soundId2, 1, 1, 1,0, 1);
		}
		
	}
	
	/**
	 * Yes opens a store page through an ACTION_VIEW intent; No has a null listener and only
	 * dismisses the dialog.
	 */
	public void showConfirmationDialog2(){
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.dialog21))
		.setMessage(getString(R.string.dialog22))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
	  		public void onClick(DialogInterface dialog, int which) {
	  			String url = "http://play.google.com/store/apps/details?id=org.vellevia.crazypipespro";
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				Seleccion.this.startActivity(i);
	  		}
	  		})
	  		.setNegativeButton(getString(R.string.no), null)
	  	.show();
	}
}
