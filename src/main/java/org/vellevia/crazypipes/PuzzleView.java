package org.vellevia.crazypipes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Board of 7 columns by 8 rows. It draws tiles read from Game, turns taps into swaps or spins, and
 * advances water on a timer. Water enters at row 7 in columns marked in entradas and must reach
 * row 0 in columns marked in salidas.
 */
public class PuzzleView extends View {

	private int world = 1;
	private int stage = 1;

	// Selector del mosaico activo (el "marco")
	private final Rect selRect = new Rect(); //esto es para dibujar el rectangulo del mosaico seleccionado cada vez
	private final Rect marcoRect = new Rect(); //esto de aqui es para dibujar el marco de selección
	private final Rect falloRect = new Rect(); //esto de aqui es para dibujar el icono que marca el lugar donde hay fallo
	private boolean falloRectb=false;  //indica si pintamos el rectangulo del fallo o no -->si aun no hay fallo no lo pintamos por pantalla
	private boolean nivelFallido=false;	


	private Rect rect=new Rect();

	// variable para saber si el juego está activo y hacer cosas:
	private boolean activo = false;
	private boolean aguaActiva = false;

	/**
	 * Frontier of tiles to examine on the next tick. add2List and addNeigh2List skip a node
	 * already present using ArrayList.contains, which compares with Nodo.equals.
	 */
	ArrayList<Nodo> pos2RList = new ArrayList<Nodo>();
	ArrayList<Nodo> pos2RListaux = null;
	ListIterator<Nodo> itr = null;
	private boolean[] salidas = new boolean[7];
	private boolean[] entradas = new boolean[7];
	private boolean bloqueo=false;


//OTRAS VARIABLES
	private final Game game;

	private float width;
	private float height;
//variables de los mosaicos:
	//recursos de tuberias libres:
	private Bitmap tub1;
	private Matrix mtx1;
	private Matrix mtx2;
	private Matrix mtx3;	
	private int widthI,heightI;
	private Bitmap tub2,tubizdarriba,tubderecharriba,tubderechabajo,tubizdabajo, gusano1, gusano2, gusano3; 
	//recursos de tuberias obstruidas:
	private Bitmap tub3sabajo,tub3sizda,tub3sarriba,tub3sderecha,ftub4salidas,tub4salidas;
	//recursos de tuberias fijas, que se parecen a las obstruidas:
	private Bitmap ftub1,ftub2,ftubizdarriba,ftubderecharriba,ftubderechabajo,ftubizdabajo;
	private Bitmap ftub3sabajo,ftub3sizda,ftub3sarriba,ftub3sderecha;
	//recursos de tuberias con agua:
	private Bitmap tub1agua,tub2agua,tubizdarribagua,tubderecharribagua,tubderechabajoagua,tubizdabajoagua;
	private Bitmap tub3sabajoagua,tub3sizdagua,tub3sarribagua,tub3sderechagua,tub4salidasagua;
	private Bitmap hormiga1;
	private Bitmap seleccion;
	private Bitmap fallo;
	
	//recursos Planeta 7
	private Bitmap tub1g,tub2g,tubizdarribag,tubderecharribag,tubderechabajog,tubizdabajog;
	private Bitmap tub3sabajog,tub3sizdag,tub3sarribag,tub3sderechag,tub4salidasg;
	private Bitmap hormiga2;
	
	public PuzzleView(Context context)
	{
		super(context);
		// context must be the Game activity; any other Context throws ClassCastException here.
		this.game = (Game) context;

		setFocusable(true);
		setFocusableInTouchMode(true);

		// World and stage are read once, so the sprite set loaded below is fixed for this view.
		world = game.getWorld();
		stage = game.getStage();

		// Positive degrees rotate clockwise, so a left-up elbow turned 90, 180 and 270 degrees
		// becomes up-right, right-down and down-left, matching the names below.
		mtx1 = new Matrix();  
		mtx1.postRotate(90); //matriz para rotar 90 grados
		mtx2 = new Matrix();  
		mtx2.postRotate(180); //matriz para rotar 180 grados
		mtx3 = new Matrix();  
		mtx3.postRotate(270); //matriz para rotar 270 grados
		
		//tuberias para el world 1  
		if (world == 1) {
		
			// World 1 loads only straight and elbow pipes, their water versions and the worm
			// pieces. Three-exit, cross and fixed-pipe bitmaps stay null there.
			tub1 = BitmapFactory.decodeResource(getResources(), R.drawable.tuberiahorizontal);
			// Every sprite cut with widthI and heightI must be at least this size, because
			// Bitmap.createBitmap throws IllegalArgumentException when the rectangle passes the
			// source edge.
			widthI = tub1.getWidth();  
			heightI = tub1.getHeight(); 
			tub2 = Bitmap.createBitmap(tub1, 0, 0, widthI, heightI, mtx1, true);

			tubizdarriba = BitmapFactory.decodeResource(getResources(), R.drawable.tubizdarriba);
			tubderecharriba = Bitmap.createBitmap(tubizdarriba, 0, 0, widthI, heightI, mtx1, true);//esta haciendo rotar la tubizdarriba
			tubderechabajo = Bitmap.createBitmap(tubizdarriba, 0, 0, widthI, heightI, mtx2, true);//esta haciendo rotar la tubizdarriba
			tubizdabajo = Bitmap.createBitmap(tubizdarriba, 0, 0, widthI, heightI, mtx3, true);//esta haciendo rotar la tubizdarriba
			tub1agua = BitmapFactory.decodeResource(getResources(), R.drawable.tuberiahorizontalagua);
			tub2agua = Bitmap.createBitmap(tub1agua, 0, 0, widthI, heightI, mtx1, true);//esta haciendo rotar la tub1agua
			tubizdarribagua = BitmapFactory.decodeResource(getResources(), R.drawable.tubizdarribaagua);
			tubderecharribagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx1, true);
			tubderechabajoagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx2, true);
			tubizdabajoagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx3, true);
			
			gusano1 = BitmapFactory.decodeResource(getResources(), R.drawable.gusanoizq);
			gusano2 = BitmapFactory.decodeResource(getResources(), R.drawable.gusanomed);
			gusano3 = BitmapFactory.decodeResource(getResources(), R.drawable.gusanoder);
		}
		//Planeta 7
		else if (world == 7) {

			tub1g = BitmapFactory.decodeResource(getResources(), R.drawable.tuberiahorizontalazul);
			widthI = tub1g.getWidth();  
			heightI = tub1g.getHeight(); 
			tub2g = Bitmap.createBitmap(tub1g, 0, 0, widthI, heightI, mtx1, true);

			tubizdarribag = BitmapFactory.decodeResource(getResources(), R.drawable.tubizdarribaazul);
			tubderecharribag = Bitmap.createBitmap(tubizdarribag, 0, 0, widthI, heightI, mtx1, true);
			tubderechabajog = Bitmap.createBitmap(tubizdarribag, 0, 0, widthI, heightI, mtx2, true);
			tubizdabajog = Bitmap.createBitmap(tubizdarribag, 0, 0, widthI, heightI, mtx3, true);
			
			tub3sabajog = BitmapFactory.decodeResource(getResources(), R.drawable.tub3salidasabajoazul);
			tub3sizdag = Bitmap.createBitmap(tub3sabajog, 0, 0, widthI, heightI, mtx1, true);
			tub3sarribag = Bitmap.createBitmap(tub3sabajog, 0, 0, widthI, heightI, mtx2, true);
			tub3sderechag = Bitmap.createBitmap(tub3sabajog, 0, 0, widthI, heightI, mtx3, true);
			
			tub4salidasg = BitmapFactory.decodeResource(getResources(), R.drawable.tuberia4entradasazul);

			// World 7 takes its water pictures from these. The world != 7 guard below must keep
			// skipping world 7 or it would replace them.
			tub1agua = BitmapFactory.decodeResource(getResources(), R.drawable.tuberiahorizontalpetro);
			tub2agua = Bitmap.createBitmap(tub1agua, 0, 0, widthI, heightI, mtx1, true);
			tubizdarribagua = BitmapFactory.decodeResource(getResources(), R.drawable.tubizdarribapetro);
			tubderecharribagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx1, true);
			tubderechabajoagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx2, true);
			tubizdabajoagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx3, true);
			
			tub3sabajoagua = BitmapFactory.decodeResource(getResources(), R.drawable.tub3salidasabajopetro);
			tub3sizdagua = Bitmap.createBitmap(tub3sabajoagua, 0, 0, widthI, heightI, mtx1, true);
			tub3sarribagua = Bitmap.createBitmap(tub3sabajoagua, 0, 0, widthI, heightI, mtx2, true);
			tub3sderechagua = Bitmap.createBitmap(tub3sabajoagua, 0, 0, widthI, heightI, mtx3, true);
			
			tub4salidasagua = BitmapFactory.decodeResource(getResources(), R.drawable.tuberia4entradaspetro);
		}
	
		//carga del resto de tuberias
		if (world != 1) 
		{	
			tub1 = BitmapFactory.decodeResource(getResources(),  R.drawable.stuberiahorizontal);
			// In world 7 this overwrites the size taken from tub1g, after the blue and water
			// sprites above were already cut with it.
			widthI = tub1.getWidth();  
			heightI = tub1.getHeight(); 
			tub2 = Bitmap.createBitmap(tub1, 0, 0, widthI, heightI, mtx1, true);

			tubizdarriba = BitmapFactory.decodeResource(getResources(), R.drawable.stubizdarriba);
			tubderecharriba = Bitmap.createBitmap(tubizdarriba, 0, 0, widthI, heightI, mtx1, true);
			tubderechabajo = Bitmap.createBitmap(tubizdarriba, 0, 0, widthI, heightI, mtx2, true);
			tubizdabajo = Bitmap.createBitmap(tubizdarriba, 0, 0, widthI, heightI, mtx3, true);

			// tuberias anexas (con tres salidas) obstruidas
			tub3sabajo = BitmapFactory.decodeResource(getResources(),  R.drawable.stub3salidasabajo);
			tub3sizda = Bitmap.createBitmap(tub3sabajo, 0, 0, widthI, heightI, mtx1, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			tub3sarriba = Bitmap.createBitmap(tub3sabajo, 0, 0, widthI, heightI, mtx2, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			tub3sderecha = Bitmap.createBitmap(tub3sabajo, 0, 0, widthI, heightI, mtx3, true);//esta haciendo rotar la tub-3-salidas-abajo.					

			// la tuberia con las cuatro salidas obstruidas
			ftub4salidas = BitmapFactory.decodeResource(getResources(),  R.drawable.ftuberia4entradas);
			tub4salidas = BitmapFactory.decodeResource(getResources(),  R.drawable.stuberia4entradas);

			// tuberias fijas, parece que no, pero son tubos fijos en su sitio para obstaculizar.
			ftub1 = BitmapFactory.decodeResource(getResources(),  R.drawable.ftuberiahorizontal);
			ftub2 = Bitmap.createBitmap(ftub1, 0, 0, widthI, heightI, mtx1, true);
			ftubizdarriba = BitmapFactory.decodeResource(getResources(), R.drawable.ftubizdarriba);
			ftubderecharriba = Bitmap.createBitmap(ftubizdarriba, 0, 0, widthI, heightI, mtx1, true);
			ftubderechabajo = Bitmap.createBitmap(ftubizdarriba, 0, 0, widthI, heightI, mtx2, true);
			ftubizdabajo = Bitmap.createBitmap(ftubizdarriba, 0, 0, widthI, heightI, mtx3, true);

			// tuberias anexas (con tres salidas) fijas, parece que no, pero son tubos fijos en su sitio para obstaculizar.
			ftub3sabajo = BitmapFactory.decodeResource(getResources(),  R.drawable.ftub3salidasabajo);
			ftub3sizda = Bitmap.createBitmap(ftub3sabajo, 0, 0, widthI, heightI, mtx1, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			ftub3sarriba = Bitmap.createBitmap(ftub3sabajo, 0, 0, widthI, heightI, mtx2, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			ftub3sderecha = Bitmap.createBitmap(ftub3sabajo, 0, 0, widthI, heightI, mtx3, true);//esta haciendo rotar la tub-3-salidas-abajo.		
		
		}

		if (world != 7 && world != 1) // Planetas 1 y 7 cargan sus propios recursos de agua
		{
			tub1agua = BitmapFactory.decodeResource(getResources(),  R.drawable.stuberiahorizontalagua);
			tub2agua = Bitmap.createBitmap(tub1agua, 0, 0, widthI, heightI, mtx1, true);

			tubizdarribagua = BitmapFactory.decodeResource(getResources(), R.drawable.stubizdarribaagua);
			tubderecharribagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx1, true);
			tubderechabajoagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx2, true);
			tubizdabajoagua = Bitmap.createBitmap(tubizdarribagua, 0, 0, widthI, heightI, mtx3, true);
			// tuberias anexas (con tres salidas)
			tub3sabajoagua = BitmapFactory.decodeResource(getResources(),  R.drawable.stub3salidasabajoagua);
			tub3sizdagua = Bitmap.createBitmap(tub3sabajoagua, 0, 0, widthI, heightI, mtx1, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			tub3sarribagua = Bitmap.createBitmap(tub3sabajoagua, 0, 0, widthI, heightI, mtx2, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			tub3sderechagua = Bitmap.createBitmap(tub3sabajoagua, 0, 0, widthI, heightI, mtx3, true);//esta haciendo rotar la tub-3-salidas-abajo.					
			// la tuberia con las cuatro salidas
			tub4salidasagua = BitmapFactory.decodeResource(getResources(),  R.drawable.stuberia4entradasagua);
		}
		// hormiga2 is loaded only for world 1. World 3 uses another picture for hormiga1.
		if (world == 3) {
			hormiga1 = BitmapFactory.decodeResource(getResources(),  R.drawable.mina);
		} 
		else if (world == 1) {
			hormiga1 = BitmapFactory.decodeResource(getResources(),  R.drawable.hormigaizq);
			hormiga2 = BitmapFactory.decodeResource(getResources(),  R.drawable.hormigader);
		}
		
		// Marco selección activo
		seleccion = BitmapFactory.decodeResource(getResources(),  R.drawable.seleccion);
		// Marco selección pierde
		fallo = BitmapFactory.decodeResource(getResources(),  R.drawable.fallo);
		
		// cargo las salidas y entradas desde utils
		salidas = Utils.salidas;
		// These are the Utils arrays themselves, not copies, indexed by column 0..6: salidas for
		// row-0 outlets, entradas for row-7 inlets.
		entradas = Utils.entradas;
	}

	//éste metodo se llama cuando se ponen las medidas de la ventana, si hubo cambios tambien se llama:
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: 1080 by 1600 pixels gives cells of about 154.29 by 200.
		activo = true;
		width = w / 7f;
		height = h / 8f;	
		getRect(selX, selY, selRect);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * x is the column and y the row. With the cell size above, cell (2, 3) gives left 308, top
	 * 600, right 462, bottom 800, since each edge is truncated to int.
	 */
	private void getRect(int x, int y, Rect rect) {
		rect.set((int) (x * width), (int) (y * height), (int) (x * width
				+ width), (int) (y * height + height));
	}

	// Pinta la cuadrícula y cada mosaico del tablero (7 columnas x 8 filas),
	// y encima el marco de selección y el de fallo.
	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		if (world == 4 || world == 5 || world == 6 || world == 7) { // las líneas del mapa se hacen negras
			paint.setColor(getResources().getColor(R.color.black));
		} else {
			paint.setColor(getResources().getColor(R.color.marron));
		}
		paint.setStrokeWidth(2);		
		
		for (int i = 0; i < 8; i++) {
			canvas.drawLine(0, i * height, getWidth(), i * height, paint);//para ver el puzzle
		}
		for (int i = 0; i < 7; i++) {
			canvas.drawLine(i * width, 0, i * width, getHeight(), paint);//para ver el puzzle
		}
					
		//bucle for que recorre todos los mosaicos y los pinta uno por uno (x es la fila, y la columna)
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 7; y++) {
				
				// Free pipe codes are exit bit sets: 5 left and right, 10 up and down, 3 left and
				// up, 6 up and right, 12 right and down, 9 left and down, 15 all four. The
				// three-exit codes 7, 11, 13 and 14 each lack one bit. The water picture is chosen
				// by getAgua, not by the code.
				if (game.getTile(y, x) == Game.TUB_HORI) {//tubería horizontal
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub1agua, null, rect, paint);
					else
						canvas.drawBitmap(tub1, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_VER) {//tubería vertical					
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub2agua, null, rect, paint);
					else
						canvas.drawBitmap(tub2, null, rect, paint);  
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASABAJO) {//tub-3-salidas-abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sabajo, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASIZDA) {//tub-3-salidas-izda
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sizdagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sizda, null, rect, paint);  
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASARRIBA) {//tub-3-salidas-arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sarribagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sarriba, null, rect, paint);  
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASDERECHA) {//tub-3-salidas-derecha
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sderechagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sderecha, null, rect, paint);  
				}		

				else if (game.getTile(y, x) == Game.TUB_IZDABAJO) {//tubería en L izquierda-abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubizdabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(tubizdabajo, null, rect, paint);  
				}
				else if (game.getTile(y, x) == Game.TUB_IZDARRIBA) {//tubería en L izquierda arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubizdarribagua, null, rect, paint);
					else
						canvas.drawBitmap(tubizdarriba, null, rect, paint);
				}
			
				else if (game.getTile(y, x) == Game.TUB_DERECHARRIBA) {//tubería en L derecha arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubderecharribagua, null, rect, paint);
					else
						canvas.drawBitmap(tubderecharriba, null, rect, paint);
				}	
				else if (game.getTile(y, x) == Game.TUB_DERECHABAJO) {//tubería en L derecha abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubderechabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(tubderechabajo, null, rect, paint);
				}

				// Worm (16, 32, 64) and ant (128, 256) codes carry no exit bits. A watered pipe
				// pointing into one fails the level, and spinTouch skips them.
				if (game.getTile(y, x) == Game.HORMIGA_1) { // Hormiga izquierda
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					canvas.drawBitmap(hormiga1, null, rect, paint);
				} else if (game.getTile(y, x) == Game.HORMIGA_2) { // Hormiga derecha
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					canvas.drawBitmap(hormiga2, null, rect, paint);
				} else if (game.getTile(y, x) == Game.GUSANO_1) { // Gusano izquierda
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					canvas.drawBitmap(gusano1, null, rect, paint);
				} else if (game.getTile(y, x) == Game.GUSANO_2) { // Gusano medio
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					canvas.drawBitmap(gusano2, null, rect, paint);
				} else if (game.getTile(y, x) == Game.GUSANO_3) { // Gusano derecha
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					canvas.drawBitmap(gusano3, null, rect, paint);
				}

				//Casillas con tuberías Fijas
				if (game.getTile(y, x) == Game.TUB_HORI_F) {//tubería horizontal
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub1agua, null, rect, paint);
					else
						canvas.drawBitmap(ftub1, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_VER_F) {//tubería vertical					
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub2agua, null, rect, paint);
					else
						canvas.drawBitmap(ftub2, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASABAJO_F) {//tub-3-salidas-abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(ftub3sabajo, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASIZDA_F) {//tub-3-salidas-izda
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sizdagua, null, rect, paint);
					else
						canvas.drawBitmap(ftub3sizda, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASARRIBA_F) {//tub-3-salidas-arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sarribagua, null, rect, paint);
					else
						canvas.drawBitmap(ftub3sarriba, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASDERECHA_F) {//tub-3-salidas-derecha
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sderechagua, null, rect, paint);
					else
						canvas.drawBitmap(ftub3sderecha, null, rect, paint);
				}		
				else if (game.getTile(y, x) == Game.TUB_IZDABAJO_F) {//tubería en L izquierda-abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubizdabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(ftubizdabajo, null, rect, paint);  
				}
				else if (game.getTile(y, x) == Game.TUB_IZDARRIBA_F) {//tubería en L izquierda arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubizdarribagua, null, rect, paint);
					else
						canvas.drawBitmap(ftubizdarriba, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_DERECHARRIBA_F) {//tubería en L derecha arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubderecharribagua, null, rect, paint);
					else
						canvas.drawBitmap(ftubderecharriba, null, rect, paint);
				}	
				else if (game.getTile(y, x) == Game.TUB_DERECHABAJO_F) {//tubería en L derecha abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubderechabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(ftubderechabajo, null, rect, paint);
				}

				else if (game.getTile(y, x) == Game.TUB_4SALIDAS) {//cruz de 4 salidas
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub4salidasagua, null, rect, paint);
					else
						canvas.drawBitmap(tub4salidas, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_4SALIDAS_F) {//cruz de 4 salidas fija
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub4salidasagua, null, rect, paint);
					else
						canvas.drawBitmap(ftub4salidas, null, rect, paint);
				}

				//Casillas Planeta 7
				if (game.getTile(y, x) == Game.TUB_HORI_G) {//tubería horizontal
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub1agua, null, rect, paint);
					else
						canvas.drawBitmap(tub1g, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_VER_G) {//tubería vertical					
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub2agua, null, rect, paint);
					else
						canvas.drawBitmap(tub2g, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASABAJO_G) {//tub-3-salidas-abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sabajog, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASIZDA_G) {//tub-3-salidas-izda
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sizdagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sizdag, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASARRIBA_G) {//tub-3-salidas-arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sarribagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sarribag, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_3SALIDASDERECHA_G) {//tub-3-salidas-derecha
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub3sderechagua, null, rect, paint);
					else
						canvas.drawBitmap(tub3sderechag, null, rect, paint);
				}		
				else if (game.getTile(y, x) == Game.TUB_IZDABAJO_G) {//tubería en L izquierda-abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubizdabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(tubizdabajog, null, rect, paint);  
				}
				else if (game.getTile(y, x) == Game.TUB_IZDARRIBA_G) {//tubería en L izquierda arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubizdarribagua, null, rect, paint);
					else
						canvas.drawBitmap(tubizdarribag, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_DERECHARRIBA_G) {//tubería en L derecha arriba
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubderecharribagua, null, rect, paint);
					else
						canvas.drawBitmap(tubderecharribag, null, rect, paint);
				}	
				else if (game.getTile(y, x) == Game.TUB_DERECHABAJO_G) {//tubería en L derecha abajo
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tubderechabajoagua, null, rect, paint);
					else
						canvas.drawBitmap(tubderechabajog, null, rect, paint);
				}
				else if (game.getTile(y, x) == Game.TUB_4SALIDAS_G) {//cruz de 4 salidas
					rect.set((int) (width * y), (int) (height * x), (int) (width *y
							+ width), (int) (height * x + height));
					if(game.getAgua(y,x))
						canvas.drawBitmap(tub4salidasagua, null, rect, paint);
					else
						canvas.drawBitmap(tub4salidasg, null, rect, paint);
				}
				
				// Marco selección activa (solo una)
				if (game.isSelected())
					canvas.drawBitmap(seleccion, null, marcoRect, paint);
				// Marco cuadrado pierde
				if (falloRectb)   //pinto el recuadro del fallo
					canvas.drawBitmap(fallo, null, falloRect, paint); //pinto el recuadro

			}

		}
	
	}

	// Controla los toques del usuario en la pantalla: según el mundo, las tuberías se intercambian o giran
	@Override
	public boolean  onTouchEvent(android.view.MotionEvent event) {		
		// Only ACTION_DOWN acts. Returning true for it keeps the rest of the gesture coming here,
		// where it goes to super.
		if(event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}	
		
		if(!bloqueo){
			// Example: on 1080 by 1600, a tap at (500, 650) is column 3, row 3.
			int x = (int) (event.getX() / width);
			int y = (int) (event.getY() / height);

		//TOCANDO DISTINTO SI EL MAPA ES TUNEL
			if(world == 4 || world == 6 || world == 7)
    		{
				if (world == 7) { //Revisamos si este mosaico es una tubería que gira o no
        			if((game.getTile(x,y) & Game.MASK_GIRA) != 0)
         			{
        				spinTouch(x,y);
          			}
        			else
        			{ //es un mosaico fijo
        				standardTouch(x,y);
        			}
        		} else {
        			spinTouch(x,y); 
        		}
			}
			else
			{
				standardTouch(x,y);
			}
			
		}		
		return true;
	} 


	private void standardTouch(int x, int y) {
		
		int aux = 0;
		
		aux=game.getTileInterna(x,y);
		if (!game.getAgua(x,y)) //los mosaicos con agua no se pueden tocar
		{
			if( !game.wasOpened(x,y) )
			{
				if (game.isSelected()) { //HABIA ANT
					// Movability is judged on getTileInterna. MASK_BLOQ covers the worm and ant codes
					// and MASK_TUB_FIJAS the fixed pipes, so neither can be swapped.
					if ((aux & Game.MASK_BLOQ)==0 && (aux & Game.MASK_TUB_FIJAS)==0)
					{
						setSelectedTile();
						game.setSelected(false); //no hay antselect
						// selXant and selYant are set only by a first tap on an opened tile below.
						// setSelectedTile runs before the swap, while selX and selY still hold the
						// framed tile.
						game.swapTile(x, y, selXant, selYant); //swap es cambiar celdas en general, funciona incluso con estaticos								
						invalidate(marcoRect); //borra marco anterior
						getRect(x, y, selRect);
						invalidate(selRect);
					}
				} else {
					// Seleccionar origen
					game.setSelected(false); //no hay antselect
					selectMarco(x, y); //pinta marco e invalida
					// selectMarco has just updated selX and selY, so setSelectedTile reports the
					// tile tapped now. Reversing the two calls would report the previous one.
					setSelectedTile();
				}
			}
			else if((aux & Game.MASK_BLOQ)==0 && (aux & Game.MASK_TUB_FIJAS)==0) //es un mosaico de tubería movible
			{
				if (game.isSelected()) {
					game.setSelected(false);
					game.swapTile(x, y, selXant, selYant); //swap es cambiar celdas en general, funciona incluso con estaticos								
					invalidate(marcoRect); //borra marco anterior
					getRect(x, y, selRect);
					invalidate(selRect);
				} else {
					// Seleccionar origen
					selXant=x;      //guardo posicion
					selYant=y;
					game.setSelected(true);   
					selectMarco(x, y); //pinta marco e invalida
				}
				// The sound plays on both taps.
				if (Crazytub.sound) { // Sonido selección tubería
					Crazytub.soundPool.play(Crazytub.soundId3,
					1, 1, 2, 0, 1);
				}
			}
		}
		
	} 
	
	/**
	 * Función para manejar eventos táctiles con tuberías que giran
	 */
	private void spinTouch(int x, int y)
	{
		int aux = 0;
	
		aux=game.getTile(x,y); //averiguamos que habia
		//solo se giran mosaicos sin agua que tengan alguna salida
		if (!game.getAgua(x,y) && (aux & Game.MASK_TUB) != 0)
		{
			game.spinIt(x, y);	 //SE está haciendo rotar
			refreshRect(x, y);
			if (Crazytub.sound) { // Sonido selección tubería
				Crazytub.soundPool.play(Crazytub.soundId3,
						1, 1, 2, 0, 1);
			}
		}
						
	}

	/**
	 * Refrescar mosaico
	 */
	private void refreshRect(int x, int y) {
		// Same as getRect followed by invalidate, but it overwrites selRect.
		selRect.set((int) (x * width), (int) (y * height), (int) (x * width
				+ width), (int) (y * height + height));
		invalidate(selRect);
	}

	// pinto el marco
	private void selectMarco(int x, int y)
	{
		// Clamped to 0..8, so a negative coordinate maps to 0.
		selX = Math.min(Math.max(x, 0), 8);
		selY = Math.min(Math.max(y, 0), 8);
		getRect(selX, selY, marcoRect);		
		invalidate(marcoRect);

	}

	public void onClose() {

	}

	/**
	 * Selección de casilla
	 */
	public void setSelectedTile() {
		// paso al metodo de seleccion de mosaico la posicion del seleccionado
		game.setTileAlways(selX, selY); 

	}

	// devuelve la casilla seleccionada por el clic del usuario en el canvas
	public int[] getSelectedTile() {
		// A new array each call; changing it does not move the selection.
		int[] pos = {selX, selY};
		return pos;
	}

	//levantamos el animation de sacudida si la acción es incorrecta
	public void Shake() {
		final Animation shakeAnim = AnimationUtils.loadAnimation(
				game,R.anim.shake);
		startAnimation(shakeAnim);
	}

	/**
	 * Timer que lanza periódicamente el cálculo del agua
	 */
	private Timer timer;
	/**
	 * The framed tile as column and row. calcAgua compares against it to drop the selection when
	 * water reaches that tile.
	 */
	private int selX;
	private int selY;
	private int selXant;
	private int selYant;



	// se ejecuta en el hilo de UI cada periodo del timer tras iniciar la partida
	private Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			// activo becomes true only in onSizeChanged, so ticks before the view has a cell size
			// do nothing.
			if(activo)
			{
				if(!aguaActiva)
				{
					// Until water starts, a tick seeds row 7 of every inlet column and returns, so
					// the first flow step is one period later. iniciAgua sets aguaActiva, so
					// seeding happens once. With no inlet set, every tick scans again.
					int i = 0;
					while (i< 7 ){	
						if(entradas[i])
						{
							iniciAgua(i,7);
						}
						i++;
					}
					return;
				}
				else
				{
					// presentFallo only sets the flag. The failure dialog opens here on the
					// following tick, so the fail marker is on screen for one period first.
					if(nivelFallido){
						nivelFallido();
						nivelFallido=false;
					}
					else
						calcAgua();
				}
			}		
	}};


	/**
	 * Método que invoca lo que se añada en su interior cada período marcado por timer, como si fuera un hilo
	 */
	private void timerMethod() {
		// Timer fires on its own background thread. Posting to the UI thread makes calcAgua run on
		// the same thread as onDraw and onTouchEvent.
		this.game.runOnUiThread(timerTick);
	}

	/** 
	 * Algoritmo para calcular el avance del agua en el tablero
	 */
	public void calcAgua() {
		boolean finish=false;
		
		// Each tick works on a snapshot of the frontier and starts an empty list, so tiles queued
		// now by add2List and addNeigh2List wait for the next tick. A node later in the same
		// snapshot can still see a tile filled earlier in this tick, so water may go more than one
		// step in one period.
		pos2RListaux = (ArrayList<Nodo>)pos2RList.clone();
		pos2RList.clear();
		itr = pos2RListaux.listIterator();
		while(itr.hasNext()){			
			Nodo n = itr.next();
			int i = n.getX(), j = n.getY();
			// Comprobar si encuentra salida
			if (game.getAgua(i, j))
			{
				// Exit bits are 1 left, 2 up, 4 right and 8 down in the low nibble for free and
				// world-7 pieces, and the same bits shifted 12 places for fixed pipes, so MASK_IZDA
				// finds a left exit on either kind. For example, 5 and 20480 (0x5000) are both
				// left-right pipes. A watered tile in column 0 with that exit spills off the board
				// and fails.
				if (i == 0 && (game.getTile(i, j) & Game.MASK_IZDA) != 0) // sale por el lateral izquierdo
				{
					// Every failure returns at once and leaves the rest of the snapshot
					// unprocessed. The game ends on the next tick, when timerTick sees
					// nivelFallido.
					presentFallo(i,j);
					return;
				} 
				else if (i == 6 && (game.getTile(i, j) & Game.MASK_DERECHA) != 0) // sale por el lateral derecho
				{
					presentFallo(i, j);
					return;
				} 
				else if (j == 0 && (game.getTile(i, j) & Game.MASK_ARRIBA) != 0)  // Comprobar si rebosa
				{
					// A top-row up exit is allowed only in a column marked in salidas. The win
					// needs checkfinished to find every outlet column filled. A filled tile is
					// checked on the tick after it fills, so the win comes one period after the
					// last outlet tile gets water.
					if (!salidas[i]) 
					{ 		
						presentFallo(i, j);
						return; 
					} 
					else if( checkfinished() ) 
					{
						nivelCompletado();
						return;
					}
					// Si supera los checkeos, dejar seguir hasta el final de ciclo
				} 
				// Salida inferior
				else if (j == 7 && game.getAgua(i,j)  && (game.getTile(i, j) & Game.MASK_ABAJO) != 0) 
				{
					if(!entradas[i])
					{
						presentFallo(i, j);
						return;
					}
				}

			}
			else // Añadir agua a vecinos
			{	
				//CASO ESPECIAL: la entrada por abajo se comprueba aparte
				if (entradas[i] && j==7)
				{
					if(game.getTile(i,j)==0)
					{
						presentFallo(i,j); //donde hay vacio no entra agua.
						return;
					}
					else if( (game.getTile(i, j) & Game.MASK_ABAJO) == 0)
					{
						presentFallo(i,j); //donde no exita ese tipo de tubería no entra agua.
						return;
					}
					else  //existe el tubo de entrada por abajo
					{
						//rellena el tubo
						if (selX == i && selY == j) //no hay antselect
							game.setSelected(false);
						finish=true;
						game.setAgua(i, j);
						add2List(i,j);
						addNeigh2List(i, j);	
					}
				}
				// Neighbours are tried left, up, right, down. The first watered neighbour whose
				// exit points here decides, and this tile must have the opposite exit or the level
				// fails. finish keeps a tile from filling twice. A queued dry tile that no watered
				// neighbour feeds is dropped this tick and comes back only if a later fill queues
				// it again.
				if (i > 0 && !finish && game.getAgua(i-1, j) && (game.getTile(i-1, j) & Game.MASK_DERECHA) != 0) //llega agua por la izquierda
				{
					if( (game.getTile(i, j) & Game.MASK_IZDA) == 0)
					{
						presentFallo(i,j);
						return;
					}
					// A tile that takes water loses the selection, since watered tiles ignore
					// touches.
					if (selX == i && selY == j) //no hay antselect
						game.setSelected(false);
					game.setAgua(i, j);
					add2List(i,j);
					addNeigh2List(i, j);	
					finish=true;
				}
				if (j > 0 && !finish && game.getAgua(i, j-1) && (game.getTile(i, j-1) & Game.MASK_ABAJO) != 0) //llega agua por arriba
				{
					if( (game.getTile(i, j) & Game.MASK_ARRIBA) == 0)
					{
						presentFallo(i,j);
						return;
					}
					if (selX == i && selY == j) //no hay antselect
						game.setSelected(false);
					game.setAgua(i, j);
					add2List(i,j);
					addNeigh2List(i, j);	
					finish=true;
				}
				if (i < 6 && !finish && game.getAgua(i+1, j) && (game.getTile(i+1, j) & Game.MASK_IZDA) != 0) //llega agua por la derecha
				{
					if( (game.getTile(i, j) & Game.MASK_DERECHA) == 0)
					{
						presentFallo(i,j);
						return;
					}
					if (selX == i && selY == j) //no hay antselect
						game.setSelected(false);
					game.setAgua(i, j);
					add2List(i,j);
					addNeigh2List(i, j);
						
					finish=true;
				}
				if (j < 7 && !finish && game.getAgua(i, j+1) && (game.getTile(i, j+1) & Game.MASK_ARRIBA) != 0) //llega agua por abajo
				{
					if( (game.getTile(i, j) & Game.MASK_ABAJO) == 0)
					{
						presentFallo(i,j);
						return;
					}
					if (selX == i && selY == j) //no hay antselect
						game.setSelected(false);
					game.setAgua(i, j);
					add2List(i,j);
					addNeigh2List(i, j);	
					finish=true;
				}
			}	
			//el siguiente refresca el Rect del tubo que debe tener agua
			if(finish)
				refreshRect(i,j);
			finish=false;
		}	
	}


	/**
	 * Iniciamos el agua en el tablero desde la entrada
	 */
	public void iniciAgua(int x, int y){
	  aguaActiva=true;
	  add2List(x,y);
	}

	/**
	 * Añade los mosaicos vecinos del indicado
	 */
	public void addNeigh2List(int x, int y) {
		 // Queues only neighbours on the board (columns 0..6, rows 0..7), in the order right,
		 // left, down, up.
		 if (x < 6) { 
			 Nodo nodo= new Nodo(x + 1,y);//defino el nodo a introducir	 	
			 if(!pos2RList.contains(nodo)) // si no contiene el nodo derecha, lo agrego.
				 pos2RList.add(nodo);
		 }
		 if (x > 0) {
			 Nodo nodo= new Nodo(x - 1,y);  		
			 if(!pos2RList.contains(nodo)) // si no contiene el nodo izquierda, lo agrego.
				 pos2RList.add(nodo);

		 }
		 if (y < 7) {
			 Nodo nodo= new Nodo(x,y+1); 
			 if(!pos2RList.contains(nodo)) // si no contiene el nodo abajo, lo agrego.
				 pos2RList.add(nodo);
		 }
		 if (y > 0) {
			 Nodo nodo= new Nodo(x, y-1); 
			 if(!pos2RList.contains(nodo)) // si no contiene el nodo arriba, lo agrego.
				 pos2RList.add(nodo);
		 }
	}

	/**
	 * Añade un mosaico
	 */
	public void add2List(int x, int y){
		Nodo nodo= new Nodo(x,y);//defino el nodo a introducir	 	
		if(!pos2RList.contains(nodo)) // si no contiene el nodo, lo agrego.
			pos2RList.add(nodo);
	}

	/**
	 * Fin de la partida cuando acaba ganando el jugador o perdiendo
	 */
	public void finPartida() {
		// timer must already have been made by iniciaPartida or aumentaVelocidad. bloqueo makes
		// onTouchEvent ignore every later touch.
		timer.cancel();
		bloqueo = true;
	}
	
	/**
	 * Nivel completado
	 */
	public void nivelCompletado() {
		game.saveStage(world, stage, true);
		finPartida();
		game.startAnimationFin();
		int[] puntuacion = game.getPuntuacionfromPuzzle();
		game.savePuntuacion(world, stage, Utils.getpuntuacionTotal(puntuacion[0], puntuacion[1], puntuacion[2], 	
				puntuacion[3]));
		// stopCrono comes before getTimefromCrono so the saved time is the final one. nivelFallido
		// passes zero scores and 2 as the last argument instead of 1.
		game.stopCrono();
		game.saveTiempo(world, stage, game.getTimefromCrono());
		DialogSucces succes = new DialogSucces(game,
				android.R.style.Theme_Translucent_NoTitleBar,
				world, stage, puntuacion[0], puntuacion[1], puntuacion[2], puntuacion[3], 1);
        succes.show();
	}

	/**
	 * Nivel no completado
	 */
	public void nivelFallido() {
		// The chrono is stopped but no time or score is saved on failure.
		finPartida(); //cancelo el timer
		game.stopCrono();
		// Dialog fallo
		DialogSucces nosucces = new DialogSucces(game,
				android.R.style.Theme_Translucent_NoTitleBar,
				world, stage, 0, 0, 0, 0, 2);
		nosucces.show();		
	}
	
	/**
	 * Inicia la partida con el retraso seleccionado en el componente y la función run con período.
	 */
	public void iniciaPartida(int retraso, int periodo, boolean deseleccionar)
	{
		// Cancel first, or two timers would advance the water. A cancelled java.util.Timer takes
		// no new tasks, so a new one is made each time. Delay and period are in milliseconds, with
		// fixed-delay repeats.
		cancelTimer();

		if (deseleccionar)
			game.setSelected(false);

		timer = new Timer();
		timer.schedule(new TimerTask() { public void run(){ PuzzleView.this.timerMethod();}}, retraso, periodo);
	}

	/**
	 * Reprograma el timer con un nuevo retraso y periodo.
	 */
	public void aumentaVelocidad(int retraso, int periodo)
	{
		// Same as iniciaPartida, but the selection is always cleared.
		cancelTimer();
		game.setSelected(false);
		timer = new Timer(); 
		timer.schedule(new TimerTask() { public void run(){ PuzzleView.this.timerMethod();}}, retraso, periodo);
	}
	
	/**
	 * Checkea agua en salidas
	 */
	public boolean checkfinished()
	{
		// Returns false when no column is an outlet, since goon stays false. It also returns false
		// at the first outlet whose row-0 tile is dry or lacks an up exit. Example: outlets in
		// columns 1 and 5 need both (1,0) and (5,0) watered with up exits.
		boolean result=false; 
		boolean goon=false;
		//nos paseamos por TODAS las salidas
		int i=0; 
		while (i< 7 )
		{
			if (salidas[i])// hay salida en el borde superior de la columna i
			{
				if (game.getAgua(i, 0) && (game.getTile(i, 0) & Game.MASK_ARRIBA)!=0)
					goon=true;   // ^ esto me dice si hay agua saliendo por arriba, que es lo que interesa!
				else
				{
					return result;  // ^ en otro caso, me ahorro los otros checkeos!
				}
			}
			i++;
		}
		result=goon;
		return result;
	}

	/**
	 * Presentar fallo en juego
	 */
	private void presentFallo(int x, int y)
	{
		// Only marks the cell; the next timer tick opens the failure dialog. Nothing in this class
		// sets falloRectb back to false.
		getRect(x, y, falloRect);
		falloRectb=true;    		
		invalidate(falloRect);
		nivelFallido=true;
	}

	public void onPause() {
		//nada
	}

	/**
	 * Método que cancela el timer que temporiza el juego	*/
	public void cancelTimer() {
		// Does nothing when no timer has been made yet.
		if(timer != null) timer.cancel();
	}

}
