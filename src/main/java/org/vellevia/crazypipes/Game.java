/*
 * Hosts one level of a pipe-rotation puzzle on a 56-cell board indexed y*7+x, so x runs 0 to 6 and
 * y 0 to 7. onCreate loads the level layout for the world and stage in the intent, builds a
 * PuzzleView, styles the screen per world and starts a chronometer. The board is held in three
 * parallel arrays (visible cells, full level layout, water flags) behind public accessors such as
 * getTile, setTile, swapTile, spinIt and setAgua. Cell values are bit fields, explained at the
 * constants below. Water starts on the first window focus for some worlds or on a tap of the tap
 * button. Results go to fixed-width text files through saveStage, savePuntuacion and saveTiempo,
 * and the chronometer is captured in onStop and resumed in onRestart.
 */
package org.vellevia.crazypipes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Registers itself as click listener for the tap, menu and retry buttons, so onClick dispatches on
 * the view id.
 */
public class Game extends Activity implements View.OnClickListener {
	//Esta clase es la encargada de realizar la actividad del juego, creará el puzzle y
	//los diferentes componentes del juego
	private int[] puzzle = new int[56];
	/**
	 * Full level layout from Utils.getPuzzle. The visible board starts all zero, and cells are
	 * copied in from here either all at once by destaparTodo or one at a time by setTile(x, y), so
	 * a zero in puzzle means the cell is still covered.
	 */
	private int[] puzzleinicial = new int[56];
	/**
	 * Water flags use the same y*7+x index as puzzle. After onCreate nothing in this class clears
	 * them, and getPuntuacionfromPuzzle counts the flagged cells.
	 */
	private boolean[] puzzAgua = new boolean[56];
	private TextView llaveagua_but,llaveagua_but2,worldTV,reintTV,menuTV,scoreTV;

	private PuzzleView puzzleView;
	/**
	 * Two ints for a selected position; this class only zeroes them in onCreate.
	 */
	private int[] selection = new int[2];
	private boolean selected = false;
	private int num;
	private int world;
	private LinearLayout top_layout=null;
	private boolean started = false;
	/**
	 * Resource ids for the top bar: animp plays at the start and animf at the end. An animp of 0
	 * means there is no start animation, and both animation methods check for that.
	 */
	private int animp=0,animf=0;
	private AnimationDrawable frameAnimationp=null,frameAnimationf=null;
	/**
	 * Set by the first tap on either tap button, so later taps do nothing.
	 */
	private boolean llavestarted=false;
	private Chronometer mChronometer;
	private String elapsedTime = "00:00";
	private TextView time_TV=null,besttime_TV=null;
	public static final String KEY_NUMBER = "number";
	/**
	 * Chronometer time in milliseconds at the last saveChrono; resumeChrono rebuilds the base from
	 * it.
	 */
	private long stoppedMiliseconds=0;
	public static final String KEY_WORLD = "world";

	/**
	 * These are single bits from 16 to 512, and together they make MASK_BLOQ: 16+32+64+128+256+512
	 * = 1008.
	 */
	public static final int GUSANO_1 = 16;
	public static final int GUSANO_2 = 32;
	public static final int GUSANO_3 = 64;

	public static final int HORMIGA_1 = 128;
	public static final int HORMIGA_2 = 256;

	public static final int MINA = 512;

	/*********TUBERIAS LLENAS DE AGUA************
	******************************************
	/**MASC A APLICAR PARA OBTENER QUE SALIDAS ESTAN ABIERTAS EN LOS TUBOS*/
	public static final int MASK_TUB = 15;
	/**
	 * MASK_TUB (15) selects the four exit bits of a plain pipe. MASK_TUB_FIJAS (15 << 12 = 61440)
	 * selects the same exits stored 12 bits higher, which is how every _F constant is formed.
	 */
	public static final int MASK_TUB_FIJAS = 61440;

	/*****FILA ARRIBA**********/
	public static final int TUB_DERECHABAJO_G = 1036;
	/**
	 * Each pipe has three values. The plain value holds only the exit bits, _G adds 1024
	 * (MASK_GIRA) to them, and _F shifts them left by 12: 12 + 1024 = 1036 and 12 << 12 = 49152.
	 * Bit 1 belongs to MASK_IZDA, 2 to MASK_ARRIBA, 4 to MASK_DERECHA and 8 to MASK_ABAJO, so 12
	 * is the MASK_DERECHA bit plus the MASK_ABAJO bit.
	 */
	public static final int TUB_DERECHABAJO = 12;
	public static final int TUB_DERECHABAJO_F = 49152;

	public static final int TUB_IZDABAJO_G = 1033;
	public static final int TUB_IZDABAJO = 9;
	public static final int TUB_IZDABAJO_F = 36864;

	public static final int TUB_3SALIDASDERECHA_G = 1035;
	public static final int TUB_3SALIDASDERECHA = 11;
	public static final int TUB_3SALIDASDERECHA_F = 45056;

	public static final int TUB_3SALIDASIZDA_G = 1038;
	public static final int TUB_3SALIDASIZDA = 14;
	public static final int TUB_3SALIDASIZDA_F = 57344;

	public static final int TUB_4SALIDAS_G = 1039;
	public static final int TUB_4SALIDAS = 15;
	public static final int TUB_4SALIDAS_F = 61440;

	public static final int MASK_BLOQ = 1008;

	/*****MITAD IZDA ARRIBA**********/
	public static final int TUB_VER_G = 1034;
	public static final int TUB_VER = 10;
	public static final int TUB_VER_F = 40960;

	public static final int TUB_HORI_G = 1029;
	public static final int TUB_HORI = 5;
	public static final int TUB_HORI_F = 20480;
	/*****FILA ARRIBA**********/
	public static final int TUB_IZDARRIBA_G = 1027;
	public static final int TUB_IZDARRIBA = 3;
	public static final int TUB_IZDARRIBA_F = 12288;

	public static final int TUB_DERECHARRIBA_G = 1030;
	public static final int TUB_DERECHARRIBA = 6;
	public static final int TUB_DERECHARRIBA_F = 24576;

	public static final int TUB_3SALIDASARRIBA_G = 1037;
	public static final int TUB_3SALIDASARRIBA = 13;
	public static final int TUB_3SALIDASARRIBA_F = 53248;

	public static final int TUB_3SALIDASABAJO_G = 1031;
	public static final int TUB_3SALIDASABAJO = 7;
	public static final int TUB_3SALIDASABAJO_F = 28672;
	/**** MASCARAS 2 BITS ****/
	public static final int MASK_IZDA = 4097;
	/**
	 * Each direction mask joins a plain exit bit with its _F copy 12 bits up, so one AND tests
	 * both forms: MASK_IZDA = 1 + 4096, MASK_ARRIBA = 2 + 8192, MASK_DERECHA = 4 + 16384,
	 * MASK_ABAJO = 8 + 32768.
	 */
	public static final int MASK_DERECHA = 16388;
	public static final int MASK_ARRIBA = 8194;
	public static final int MASK_ABAJO = 32776;
	public static final int MASK_GIRA = 1024;

	
	/**
	 * World and stage default to 1 when the intent lacks them. The chronometer starts before the
	 * board is built, so the recorded time includes setup and the start animation.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tablero1);
		num = getIntent().getIntExtra(KEY_NUMBER, 1);
		world = getIntent().getIntExtra(KEY_WORLD, 1);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/bauhaus93.ttf"); 
		time_TV = (TextView)findViewById(R.id.timeTV);
		time_TV.setTypeface(typeFace);
		besttime_TV = (TextView)findViewById(R.id.besttimeTV);
		besttime_TV.setTypeface(typeFace);
		mChronometer = (Chronometer)findViewById(R.id.crono);
	    mChronometer.setText("00:00");
	    mChronometer.setFormat("%s");
		mChronometer.setTypeface(typeFace);
		mChronometer.start();

		// Covers every cell and clears every water flag before the layout is loaded.
		for (int i=0;i<56;i++){
			this.puzzle[i]=0;
			this.puzzAgua[i]=false;
		}
		Utils mUtil = new Utils(this);
		this.puzzleinicial=mUtil.getPuzzle(world,num);
		// Together these branches uncover world 1 stages 1 to 10 and all of worlds 2 to 7. World 1
		// from stage 11 on, and any other world number, start covered and are revealed cell by
		// cell through setTile(x, y).
		if (world==1 && num <11){
			destaparTodo(); //Tuberias las vemos todas para que no se hagan complicados los 1º niveles
		}
		if (world==2 || world==5){
			destaparTodo();
		}else if (world==4 || world == 6 || world == 3 || world ==7){
			destaparTodo();
		}
		this.selection[0]=0;
		this.selection[1]=0;
		this.puzzleView=new PuzzleView(this);
		this.puzzleView.requestFocus();
		LinearLayout PL = (LinearLayout) findViewById(R.id.LinearLayout01);
		LinearLayout tablaL = (LinearLayout) findViewById(R.id.LinearLayouttabla);
		this.top_layout=(LinearLayout) findViewById(R.id.guitop_iv);
		Resources res = getResources();
		PL.addView(this.puzzleView);
		llaveagua_but =(TextView) findViewById(R.id.llavetub_but);
		llaveagua_but.setBackgroundResource(R.drawable.tubllave1);
		llaveagua_but.setOnClickListener(this);
		
		menuTV =(TextView) findViewById (R.id.menu_but);
		reintTV=(TextView)findViewById(R.id.reintentar_but);
		menuTV.setOnClickListener(this);
		reintTV.setOnClickListener(this);
		this.scoreTV=(TextView)findViewById(R.id.scoreTV);
		this.worldTV=(TextView)findViewById(R.id.worldTV);
		worldTV.setText("     "+world+" - "+num+" ");
		String score = mUtil.getPuntuacionfromTXT(world, num);
		String time = mUtil.getTiempofromTXT(world, num);
		// A stored score of "000" or a time of "00:00:00" means there is no record yet, so the
		// label keeps its layout text.
		if (!score.contentEquals("000")) scoreTV.setText("  "+score+"  ");
		if (!time.contentEquals("00:00:00")){
			// A zero hour is dropped: "00:01:23" gives substring(3, 8) = "01:23", shown as "BEST
			// :01:23".
			if (time.substring(0, 2).contentEquals("00")){
				besttime_TV.setText("BEST :"+time.substring(3, 8));
			}else{
				besttime_TV.setText("BEST :"+time);

			}

		}


		
		
		// Outside world 6 the second button gets a panel image but no listener, so only world 6
		// has two working tap buttons.
		if (world!=6){ //si es marte ponemos 2 llaves, para tener accesibilidad
		llaveagua_but2 =(TextView) findViewById(R.id.llavetub_but2);
		llaveagua_but2.setBackgroundResource(R.drawable.panelcontrolizquierd);
		}
		if (world==1){
			PL.setBackgroundResource(R.drawable.mapa1);
			// World 1 stages 5 to 8 and 22 to 32 use animjardini and aijardin1; the other stages
			// use animjardin and ajardin1.
			if ((num > 4 && num < 9) || (num > 21 && num<33)){
				animf=R.anim.animjardini;
				top_layout.setBackgroundResource(R.drawable.aijardin1);
			} 
			else
			{
				animf=R.anim.animjardin;
				top_layout.setBackgroundResource(R.drawable.ajardin1);
			}
		}
		else if (world==3){
			// Worlds 3 to 7 also set animp, while worlds 1 and 2 leave it at 0. Worlds 3 and 6
			// turn the three timer texts white.
			PL.setBackgroundResource(R.drawable.mapa2);
			animf=R.anim.animfuego;
			animp=R.anim.animfuegop;
			time_TV.setTextColor(getResources().getColor(R.color.white));
			besttime_TV.setTextColor(getResources().getColor(R.color.white));
			mChronometer.setTextColor(getResources().getColor(R.color.white));
		}
		else if (world==2){
			PL.setBackgroundResource(R.drawable.mapa3);
			top_layout.setBackgroundResource(R.drawable.adesierto1);
			animf=R.anim.animdesierto;
			tablaL.setBackgroundColor(res.getColor(R.color.colordesierto));
		}
		else if (world==4){
			PL.setBackgroundResource(R.drawable.mapa4);
			animf = R.anim.animbarco;
			animp=R.anim.animbarcop;
		}
		else if (world==5){
			PL.setBackgroundResource(R.drawable.mapa5);
			animf = R.anim.animcielo;
			animp=R.anim.animcielop;
		}
		else if (world==6){
			PL.setBackgroundResource(R.drawable.mapa6);
			animf = R.anim.animmarte;
			animp=R.anim.animmartep;
			llaveagua_but2 =(TextView) findViewById(R.id.llavetub_but2);
			llaveagua_but2.setOnClickListener(this);
			llaveagua_but2.setBackgroundResource(R.drawable.tubllave1);
			time_TV.setTextColor(getResources().getColor(R.color.white));
			besttime_TV.setTextColor(getResources().getColor(R.color.white));
			mChronometer.setTextColor(getResources().getColor(R.color.white));
			}
		else if (world==7){
			PL.setBackgroundResource(R.drawable.mapa7);
			animf = R.anim.animmar;
			animp = R.anim.animmarini;
		}
		// This runs after the world branches, so it replaces the color background that world 2 set
		// on this layout.
		tablaL.setBackgroundResource(R.drawable.cuadrodemandos);

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Every world except 2, 4, 5, 6 and 7 starts the water with iniciaPartida(8000, 3500,
		// false) on each focus change until started is set. The excluded worlds wait for the tap
		// button in onClick.
		if (world!=2 && world!=4 && world!=5 && world !=6 && world!=7 && started ==false)
		this.puzzleView.iniciaPartida(8000,3500,false);
		
		if (hasFocus && started == false && world!=2 && world!=4 && world !=5 && world != 6 && world !=7) startAnimationaguallave();
		// The first gain of focus plays the start animation and sets started, so this block and
		// the calls above run no more after it.
		if (hasFocus && started == false){
			startAnimationPrincipio();
			started = true;
			
			Display display = getWindowManager().getDefaultDisplay();  
			int height = display.getHeight();  

			// Scales the timer text to the screen height with 20 * height / 800: a 480-pixel
			// display gives 12 and a 1280-pixel one gives 32.
			float ratio = height/800.0f;
			int textS = (int)(20*ratio);
			time_TV.setTextSize(textS);
			mChronometer.setTextSize(textS);
			besttime_TV.setTextSize(textS);

			
			}
		
	}
	
	//Función para lanzar la animación final
	 public void startAnimationFin()
	 {
		 // When animp is nonzero this relies on startAnimationPrincipio having run first, since
		 // that is the only place frameAnimationp is assigned. The animf resource must be an
		 // AnimationDrawable for the cast to hold.
		 if (this.animp!=0) this.frameAnimationp.stop();
		 this.top_layout.setBackgroundResource(this.animf);
		 this.frameAnimationf = (AnimationDrawable) this.top_layout.getBackground();
		 this.frameAnimationf.start();
	       
	 }

	 //Función para lanzar la animación de los controles al principio
	 public void startAnimationPrincipio()
	 {
		 // Worlds with animp 0, such as 1 and 2, keep the static top image set in onCreate.
		 if (this.animp!=0){
			 this.top_layout.setBackgroundResource(this.animp);
			 this.frameAnimationp = (AnimationDrawable) this.top_layout.getBackground();
			 this.frameAnimationp.start();
      }
	 }
	 
	 public void startAnimationaguallave(){
		 // Loops the animllaveagua frames on the tap button as a prompt, and on the second button
		 // too in world 6.
		 this.llaveagua_but.setBackgroundResource(R.anim.animllaveagua);
		 AnimationDrawable frameAnimation = (AnimationDrawable) this.llaveagua_but.getBackground();
		 frameAnimation.start();
		 if (world==6){
			this.llaveagua_but2.setBackgroundResource(R.anim.animllaveagua); 
			 frameAnimation = (AnimationDrawable) this.llaveagua_but2.getBackground();
			 frameAnimation.start();

		 }
	 }

	 //Evento click de las llaves, de esta manera se activa la llave, y se muestra por pantalla sino se
	 //ha activado nunca
	 public void onClick(View v) {
			
		 // World 7 uses the animllaverapidopetro frames, and the other worlds use animllaverapido.
		 // Worlds already started in onWindowFocusChanged get aumentaVelocidad(500, 250), while
		 // worlds 2, 4, 5, 6 and 7 start here with iniciaPartida(500, 250, true).
		 if (v.getId() == R.id.llavetub_but || v.getId() == R.id.llavetub_but2){
			 if (!llavestarted){
				 this.llavestarted=true;
				 if (this.world==7){
					 this.llaveagua_but.setBackgroundResource(R.anim.animllaverapidopetro);
				 }
				 else {
					 this.llaveagua_but.setBackgroundResource(R.anim.animllaverapido);
				 }
				 AnimationDrawable frameAnimation = (AnimationDrawable) this.llaveagua_but.getBackground();
				 frameAnimation.start(); 
				 if (world==6){
					 this.llaveagua_but2.setBackgroundResource(R.anim.animllaverapido);
					 frameAnimation = (AnimationDrawable) this.llaveagua_but2.getBackground();
					 frameAnimation.start(); 					 
				 }
				 // Plays only when Crazytub.sound is set, through the shared SoundPool at full
				 // volume on both channels, with priority 2, no loop and normal rate.
				 if (Crazytub.sound)	Crazytub.soundPool.play(Crazytub.soundId4,1.0f,1.0f,2, 0, 1.0f);	
				 if (world!=2 && world!=4 && world !=5 && world!=6 && world!=7)		puzzleView.aumentaVelocidad(500,250);		
				 else puzzleView.iniciaPartida(500,250,true);
			 }
		 }
		 else if (v.getId() == R.id.menu_but){
			 // Cancels the view's timer before leaving, then opens Seleccion with CLEAR_TOP and
			 // passes back this world and stage.
			 cancelTimer();
			 Intent i = new Intent(this, Seleccion.class);
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 i.putExtra(KEY_WORLD, world);
			 i.putExtra(KEY_NUMBER, num);
			 startActivity(i);

		 }
		 else if (v.getId() == R.id.reintentar_but){
			 // Retry launches Game again with the same world and stage extras after cancelling the
			 // timer.
			 cancelTimer();
			 Intent i = new Intent(this, Game.class);
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 i.putExtra(KEY_WORLD, world);
			 i.putExtra(KEY_NUMBER, num);
			 startActivity(i);
		 }

	 }
	protected boolean setTileAlways(int x, int y) {
		
		// Uncovers one cell from the level layout and always reports true.
		setTile(x, y);
		return true;
	}
	//Nos dice si una casilla del puzzle ha sido destapada o no al iniciar el puzzle
	public boolean wasOpened (int x,int y){
		// A cell counts as uncovered when its visible value is nonzero, so a layout cell whose own
		// value is 0 never reads as opened.
		return this.puzzle[y * 7 + x]==0 ? false : true;
	}
	//Nos indica si una casilla ha sido seleccionada o no
	public boolean isSelected(){
		return this.selected;
	}
	//Nos permite poner el sistema de selección a true o false
	public void setSelected(boolean value){
		this.selected=value;
	}
	/** Nos permite rellenar el puzzle. */
	private void setTile(int x, int y) {	
		puzzle[y * 7 + x] = this.puzzleinicial[y*7+x];
	}
	/**Destapamos el puzzle entero, en tuberias*/
	private void destaparTodo(){
		for (int i=0;i<56;i++){
			this.puzzle[i]=this.puzzleinicial[i];
		}
	}
	//Nos va a poner una casilla en el puzzle, con el valor v
	public void setTile(int x, int y, int v) {
		// Writes v only to the visible board and leaves puzzleinicial as it was.
		this.puzzle[y*7+x] = v;
	}

	/*Nos devuelve el número de la casilla que queremos obtener*/
	public int getTile(int x, int y) {
		return this.puzzle[y*7+x];

	}
	/*Nos devuelve el número de la casilla que queremos obtener del puzzle interno*/
	public int getTileInterna(int x, int y) {
		// Reads the level layout, including cells that are still covered.
		return this.puzzleinicial[y*7+x];

	}
	/*Nos indica si esta casilla tiene o no agua */
	public boolean getAgua(int x, int y) {
		return this.puzzAgua[y*7+x];

	}

	/*Si hay agua ponemos primero puzzAgua a true*/
	public void setAgua(int x, int y){
		this.puzzAgua[y*7+x]=true;
	}
	
	
	/* Intercambiar dos casillas dadas, poniendo la vacia en la seleccionada 
	 * por un click desde el usuario*/
	public void swapTile(int newx, int newy, int x, int y) {
		// Swaps only the visible values. The layout and the water flags stay in place, so after a
		// swap getTileInterna and getAgua may no longer match the moved cell.
		int temp = this.puzzle[y * 7 + x];
		this.puzzle[y * 7 + x] = this.puzzle[newy * 7 + newx];
		this.puzzle[newy * 7 + newx] = temp;
	}

	protected String getTileString(int x, int y) {
		// A covered cell (0) gives an empty string, and any other cell gives its raw bit value in
		// decimal, such as "1036".
		int v = getTile(x, y);
		if (v == 0)
			return "";
		else
			return String.valueOf(v);
	}
	//Nos devuelve el puzzle inicial creado para este nivel
	public int [] getPuzzleInicial(){
		// Returns the array itself rather than a copy, so a caller's writes change the layout that
		// setTile and getTileInterna use.
		return this.puzzleinicial;
	}
	public int getWorld(){
		return this.world;
	}
	public int getStage(){
		return this.num;
	}
	//Giramos una casilla de tuberia
	public void spinIt(int x, int y){
		// Each step moves every exit bit to the next one (1 to 2 to 4 to 8 to 1), so 3 = 1+2
		// becomes 2+4 = 6. Elbows cycle 3, 6, 12, 9; three-way pipes cycle 7, 14, 13, 11;
		// straights swap 10 and 5. The _G values follow the same cycles and keep their 1024 bit.
		// Any other value, including the _F values, four-way pipes, obstacles and 0, is left
		// unchanged.
		switch (puzzle[y*7+x]){	
		case TUB_IZDARRIBA: puzzle[y*7+x] = TUB_DERECHARRIBA; break;
		case TUB_DERECHARRIBA: puzzle[y*7+x] = TUB_DERECHABAJO; break;
		case TUB_3SALIDASABAJO: puzzle[y*7+x] = TUB_3SALIDASIZDA; break;
		case TUB_DERECHABAJO: puzzle[y*7+x] = TUB_IZDABAJO; break;
		case TUB_IZDABAJO: puzzle[y*7+x] = TUB_IZDARRIBA; break;
		case TUB_3SALIDASDERECHA: puzzle[y*7+x] = TUB_3SALIDASABAJO; break;
		case TUB_VER: puzzle[y*7+x] = TUB_HORI; break;
		case TUB_HORI: puzzle[y*7+x] = TUB_VER; break;
		case TUB_3SALIDASABAJO_G: puzzle[y*7+x] = TUB_3SALIDASIZDA_G; break;
		case TUB_DERECHABAJO_G: puzzle[y*7+x] = TUB_IZDABAJO_G; break;

		case TUB_3SALIDASIZDA: puzzle[y*7+x] = TUB_3SALIDASARRIBA; break;
		case TUB_3SALIDASARRIBA: puzzle[y*7+x] = TUB_3SALIDASDERECHA; break;
		case TUB_IZDABAJO_G: puzzle[y*7+x] = TUB_IZDARRIBA_G; break;
		case TUB_IZDARRIBA_G: puzzle[y*7+x] = TUB_DERECHARRIBA_G; break;
		case TUB_DERECHARRIBA_G: puzzle[y*7+x] = TUB_DERECHABAJO_G; break;
		case TUB_3SALIDASARRIBA_G: puzzle[y*7+x] = TUB_3SALIDASDERECHA_G; break;
		case TUB_3SALIDASDERECHA_G: puzzle[y*7+x] = TUB_3SALIDASABAJO_G; break;
		case TUB_3SALIDASIZDA_G: puzzle[y*7+x] = TUB_3SALIDASARRIBA_G; break;
		case TUB_VER_G: puzzle[y*7+x] = TUB_HORI_G; break;
		case TUB_HORI_G: puzzle[y*7+x] = TUB_VER_G; break;

		default: break;
		}

	}
	/**Controlar boton de back, para mostrar los niveles del mundo correspondiente*/	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {					
		 // Only the first press counts, not auto-repeats. The key is still passed to the
		 // superclass, and its result is returned.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getRepeatCount()==0)) {
		      this.puzzleView.cancelTimer();
		      Intent i = new Intent(this, Seleccion.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 i.putExtra(KEY_WORLD, this.world);
				 i.putExtra(KEY_NUMBER, this.num);
				 startActivity(i);

	     }
	     return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Reads up to 350 chars of config.crazypipes, finds "m" + mundo and writes '1' or '0' at that
	 * index + 3 + (stage - 1): if "m2" is at index 40, stage 5 writes index 47. The whole 350-char
	 * buffer is written back. If the marker is absent, indexOf gives -1 and the write starts from
	 * index 2. Any IOException skips the rest silently.
	 */
	public void saveStage(int mundo, int stage, boolean unlocked){ //En esta función save stage guardaremos
		//los resultados en el archivo config.crazypipes
		char [] bufconfig = new char[350];
		File fileconfig = new File(getFilesDir(), "config.crazypipes");
		String nameconfig="m"+mundo;
		BufferedReader buf;
		try {
			buf = new BufferedReader(new FileReader(fileconfig),350);
			buf.read(bufconfig);
			buf.close();
			String strconfig = new String(bufconfig);
			int inicioconfig = (strconfig.indexOf(nameconfig)+3);
			if (unlocked) bufconfig[inicioconfig+(stage-1)]='1';
			else bufconfig[inicioconfig+(stage-1)]='0';
			BufferedWriter bufWrtr = new BufferedWriter(new FileWriter(fileconfig));
			bufWrtr.write(bufconfig);
			bufWrtr.close();
		} catch (IOException e2) {	}
	}
	
	public int[] getPuntuacionfromPuzzle(){
		int [] puntuaciones = new int [4]; //guarda por cada tipo de tubo, el numero de
		//tubos con agua
		 
		for (int i=0;i<56;i++){
			// Counts watered cells by shape into slots 0 (straight), 1 (elbow), 2 (three-way) and
			// 3 (four-way), matching both plain and _F values. Values with other bits, such as the
			// _G values or obstacle bits, match no branch and are not counted. For example, three
			// watered straights and one four-way give {3, 0, 0, 1}.
			if (this.puzzAgua[i]){
				//Fila 1
				if (puzzle[i] ==TUB_HORI || puzzle[i] == TUB_VER || puzzle[i] ==TUB_HORI_F ||  puzzle[i] ==TUB_VER_F )
					puntuaciones[0]++;
				else if (puzzle[i] == TUB_IZDABAJO || puzzle[i] == TUB_DERECHABAJO || 
						puzzle[i]  == TUB_IZDARRIBA
						||  puzzle[i]  == TUB_DERECHARRIBA
						|| puzzle[i] == TUB_IZDABAJO_F || puzzle[i] == TUB_IZDARRIBA_F
						|| puzzle[i] == TUB_DERECHABAJO_F ||  puzzle[i] == TUB_DERECHARRIBA_F)
					puntuaciones[1]++;
				else if (puzzle[i] == TUB_3SALIDASARRIBA || 
						puzzle[i] == TUB_3SALIDASABAJO || 
						puzzle[i] == TUB_3SALIDASIZDA || 
						puzzle[i] == TUB_3SALIDASDERECHA
						|| puzzle[i] == TUB_3SALIDASABAJO_F || puzzle[i] ==TUB_3SALIDASARRIBA_F
						|| puzzle[i] == TUB_3SALIDASDERECHA_F || puzzle[i] == TUB_3SALIDASIZDA_F)
					puntuaciones[2]++;
				else if (puzzle[i] == TUB_4SALIDAS || puzzle[i] == TUB_4SALIDAS_F){
					puntuaciones[3]++;
				}
			}
		}
		return puntuaciones;
	}
	/**Mediante este método guardaremos la puntuación que el usuario ha hecho */
	public void savePuntuacion(int mundo, int stage, int puntuacion){
		char [] bufpunt = new char[150];
		// Each world has its own file, named by Utils.config_punt_name[mundo - 1].
		String nombre = Utils.config_punt_name[mundo-1];
		String punt_string = Integer.toString(puntuacion);
		int size_str = punt_string.length();
		File filepunt = new File(getFilesDir(), nombre);			
		BufferedReader buf;
		// Each stage has 4 chars, and its score is the first three, so stage 3 reads chars 8 to
		// 10.
		int inicio = ((stage-1)*4);
		try {
			buf = new BufferedReader(new FileReader(filepunt),150);
			buf.read(bufpunt);
			buf.close();
		} catch (IOException e) {
			}
		String punt_previa = "";
		punt_previa = punt_previa.concat(Character.toString(bufpunt[inicio]));
		punt_previa = punt_previa.concat(Character.toString(bufpunt[inicio+1]));
		punt_previa = punt_previa.concat(Character.toString(bufpunt[inicio+2]));
		
		int puntu_old= Integer.parseInt(punt_previa);
		// Only a strictly higher score is stored, padded with zeros on the left: 45 becomes "045".
		// A score of four or more digits matches no branch, so the slot stays as it was, although
		// the file is still rewritten.
		if (puntuacion>puntu_old){ //Solo sobreescribimos si es mejor la puntuación que
		  //tenemos almacenada
			if (size_str==3) {
			bufpunt[inicio]=punt_string.charAt(0);
			bufpunt[inicio+1]=punt_string.charAt(1);
			bufpunt[inicio+2]=punt_string.charAt(2);	
			}
			else if (size_str==2){
				bufpunt[inicio]='0';
				bufpunt[inicio+1]=punt_string.charAt(0);
				bufpunt[inicio+2]=punt_string.charAt(1);	
			}
			else if (size_str==1){
				bufpunt[inicio]='0';
				bufpunt[inicio+1]='0';
				bufpunt[inicio+2]=punt_string.charAt(0);
			}
			try {
				BufferedWriter bufWrtr = new BufferedWriter(new FileWriter(filepunt),4000);
				bufWrtr.write(bufpunt);
				bufWrtr.close();
			} catch (IOException e) {
			}
		}		
	}
	
	
	/**Mediante este método guardaremos el tiempo.
	 * Cada fase ocupa 9 caracteres en el archivo, con el tiempo en formato hh:mm:ss
	 */
	public void saveTiempo(int mundo, int stage, String tiempo){
		char [] buftime = new char[400];
		String nombre = Utils.config_time_name[mundo-1];
		int size_str = tiempo.length();
		File file = new File(getFilesDir(), nombre);			
		BufferedReader buf;
		int inicio = ((stage-1)*9);
		try {
			buf = new BufferedReader(new FileReader(file),400);
			buf.read(buftime);
			buf.close();
		} catch (IOException e) {}
		String time_old = new String (buftime);
		// Stage 2 begins at index 9, so its stored time is chars 9 to 16. Utils.isBetterTime
		// compares that text with the new time to decide whether to overwrite.
		if (Utils.isBetterTime(time_old.substring(inicio, inicio+8), tiempo)){ //Sustituimos si es mejor tiempo
			// An 8-char time is copied as it is, and a 7-char "1:02:03" becomes "01:02:03". A
			// 5-char time gets "00:" and takes its digits from elapsedTime as stored by stopCrono,
			// not from tiempo. Other lengths change nothing, but the buffer is still written back.
			if (size_str==8) {
				buftime[inicio]=tiempo.charAt(0);
				buftime[inicio+1]=tiempo.charAt(1);
				buftime[inicio+2]=':';
				buftime[inicio+3]=tiempo.charAt(3);
				buftime[inicio+4]=tiempo.charAt(4);
				buftime[inicio+5]=':';
				buftime[inicio+6]=tiempo.charAt(6);
				buftime[inicio+7]=tiempo.charAt(7);
			}
			else if (size_str==7) {
				buftime[inicio]='0';
				buftime[inicio+1]=tiempo.charAt(0);
				buftime[inicio+2]=':';
				buftime[inicio+3]=tiempo.charAt(2);
				buftime[inicio+4]=tiempo.charAt(3);
				buftime[inicio+5]=':';
				buftime[inicio+6]=tiempo.charAt(5);
				buftime[inicio+7]=tiempo.charAt(6);
			}
			else if (size_str==5) {
				buftime[inicio]='0';
				buftime[inicio+1]='0';
				buftime[inicio+2]=':';
				buftime[inicio+3]=elapsedTime.charAt(0);
				buftime[inicio+4]=elapsedTime.charAt(1);
				buftime[inicio+5]=':';
				buftime[inicio+6]=elapsedTime.charAt(3);
				buftime[inicio+7]=elapsedTime.charAt(4);
			}
			try {
				BufferedWriter bufWrtr = new BufferedWriter(new FileWriter(file),450);
				bufWrtr.write(buftime);
				bufWrtr.close();
			} catch (IOException e) {
			}
		}
	}
	
	public void onClose(){
		// Each animation is null until its start method has run, hence the checks.
		if (this.frameAnimationf!=null) this.frameAnimationf.stop();
		if (this.frameAnimationp!=null) this.frameAnimationp.stop();
	}
	public void cancelTimer(){
		this.puzzleView.cancelTimer();
	}
	
	public void resumeChrono(){
		// Moves the base back by stoppedMiliseconds so the display continues from the saved time:
		// 330000 ms shows 05:30 right after resuming.
		this.mChronometer.setBase(SystemClock.elapsedRealtime()-stoppedMiliseconds);
		this.mChronometer.start();
	}
	public void saveChrono(){
		stopCrono();
		this.stoppedMiliseconds=0;
		// Turns the captured text into milliseconds: "05:30" gives 5*60000 + 30*1000 = 330000, and
		// "1:02:03" gives 3600000 + 120000 + 3000 = 3723000.
		String [] time_array = elapsedTime.split(":");
		if (time_array.length>2){
			this.stoppedMiliseconds = Integer.valueOf(time_array[0])*60*60*1000+
				Integer.valueOf(time_array[1])*60*1000+Integer.valueOf(time_array[2])*1000;
		}
		else{
			this.stoppedMiliseconds = Integer.valueOf(time_array[0])*60*1000+
				Integer.valueOf(time_array[1])*1000;
		}
}
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Pairs with saveChrono in onStop, so time spent stopped is left out of the level time.
		resumeChrono();

	}
	@Override
	public void onStop(){
		super.onStop();
		saveChrono();
	}
	public void stopCrono(){
		// With format "%s" the text is just the elapsed time, such as "05:30", and it is kept as
		// elapsedTime before the chronometer stops.
		this.elapsedTime=(String) mChronometer.getText();
		this.mChronometer.stop();
	}
	public String getTimefromCrono(){
		// Gives the time last captured by stopCrono, or "00:00" before any capture.
		return this.elapsedTime;
	}

}
