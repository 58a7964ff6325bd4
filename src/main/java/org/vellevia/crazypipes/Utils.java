/*
 * Loads level layouts, stage progress, scores and times for the game. getPuzzle reads one line of
 * a world's raw resource and fills the static entradas and salidas flags from that line's leading
 * digits. It then turns the line's 56 layout characters into Game tile codes through
 * conversorPuzzle. getSeleccion, getPuntuacionfromTXT and getTiempofromTXT read fixed-position
 * fields from files in the app's private files directory, and on IOException they return zeros or
 * null. The static piece weights feed getpuntuacionTotal, and isBetterTime compares two clock
 * strings. The constructor clears the shared flag arrays, so making a new Utils erases flags set
 * by an earlier getPuzzle.
 */
package org.vellevia.crazypipes;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utils contiene los metodos mas usados en el juego ademas de las variables
 * estaticas mas importantes.
 */
public class Utils{
	
	private Context context = null;
	/**
	 * Static flags shared by every instance: getPuzzle only sets entries to true, and only the
	 * constructor resets them to false.
	 */
	public static boolean[] entradas = new boolean[7];
	public static boolean[] salidas = new boolean[7];
	/**
	 * Stages per world; it sizes getSeleccion's result and the span it reads after each world key.
	 */
	public static int SIZE_WORLD = 32;
	
	/**
	 * Indexed by mundo-1, so worlds 1..7 map to these names; any other world throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String [] config_punt_name = {"punt1.conf","punt2.conf","punt3.conf","punt4.conf",
		"punt5.conf","punt6.conf","punt7.conf"};
	
	public static final String [] config_time_name = {"time1.conf","time2.conf","time3.conf","time4.conf",
		"time5.conf","time6.conf","time7.conf"};
	
	/**
	 * Points per piece type, weighted together by getpuntuacionTotal.
	 */
	public static int puntuacionTubhori = 5;
	public static int puntuacionTubgiro = 10;
	public static int puntuacionTub3 = 20;
	public static int puntuacionTub4 = 40;

	
	Utils(Context context){
		this.context = context;
		for (int i = 0; i < 7; i++){
			entradas[i] = false;
			salidas[i] = false;
		}
	}
	
	/**
	 * Parsea el puzzle en forma de char[] y lo convierte a un int[] que es 
	 * el objeto puzzle
	 * ejemplo de uso --> Utils u = new Utils(this); puzzle = u.getPuzzle(nivel, numero);
	 *
	 * @param mundo
	 * @param numero
	 * @return int[]
	 */
	public int[] getPuzzle(int mundo, int numero){
		// If reading fails, this buffer of 56 '\0' characters goes to conversorPuzzle and every
		// cell becomes 0.
		char[] tub = new char[56];
		String s,r;
		int id = 0;
		int i = 1;
		switch(mundo){
		case 1: id = R.raw.tub_1; break;
		case 2: id = R.raw.tub_2; break;
		case 3: id = R.raw.tub_3; break;
		case 4: id = R.raw.tub_4; break;
		case 5: id = R.raw.tub_5; break;
		case 6: id = R.raw.tub_6; break;
		case 7: id = R.raw.tub_7; break;
		default: 
		}
        InputStream fis = context.getResources().openRawResource(id);
        InputStreamReader inputreader = new InputStreamReader(fis); 
        BufferedReader buffreader = new BufferedReader(inputreader); 
 
       try {	
        	// Skips numero-1 lines so that stage n comes from line n, e.g. numero 3 discards two
        	// lines.
        	while (i < numero)
        	{
        		buffreader.readLine();
        		i++;
        	}
        		
        	r = buffreader.readLine();
        	
        	// The layout is the 56 characters just after the first '='; a shorter line makes
        	// substring throw.
        	int inicio = r.indexOf("=")+1;
        	s = r.substring(inicio,inicio+56);
        	tub = s.toCharArray();

        	// Characters 1..7 set entradas[0..6] and characters 8..14 set salidas[0..6] wherever
        	// they are "1", e.g. a '1' at position 8 sets salidas[0].
        	for(i=0;i<7;i++){
        		if(r.substring(i+1, i+2).equals("1"))
        			entradas[i] = true;  		
        		if(r.substring(i+8, i+9).equals("1"))
        			salidas[i] = true;
        	}    	
		}catch (IOException x) {
			// Read errors are shown as a toast and the method still returns a converted puzzle.
			Toast.makeText(context, x.toString(), Toast.LENGTH_LONG).show();
		}finally{
			// The stream, the reader and then the buffered reader are closed in turn, each in its
			// own try.
			if (fis != null){
				try {
					fis.close();
				} catch (IOException x) {
					Toast.makeText(context, x.toString(), Toast.LENGTH_LONG).show();
				}
				if (inputreader != null){
					try {
						inputreader.close();
					} catch (IOException x) {
						Toast.makeText(context, x.toString(), Toast.LENGTH_LONG).show();
					}
					if (buffreader != null){
						try {
							buffreader.close();
						} catch (IOException x) {
						}
					}
				}
			}
		}
		return conversorPuzzle(tub);	
	}

	/**
	 * Pasa de char[] a int[] que sera el puzle real con valores enteros
	 *
	 * @param entrada
	 * @return int[]
	 */
	public int[] conversorPuzzle(char[] entrada){
		// Three separate if-chains cover lowercase a–o, then p–z and '1', then uppercase letters;
		// no character matches two chains, and any unlisted character leaves the cell at 0.
		int[] salida = new int[56];
		int i=0;
		for (i = 0; i < 56; i++){
			if (entrada[i]=='a'){// ─
				salida[i] = Game.TUB_HORI;
			}else if (entrada[i]=='b'){//│
				salida[i] = Game.TUB_VER;
			}else if (entrada[i]=='c'){//┌
				salida[i] = Game.TUB_IZDABAJO;
			}else if (entrada[i]=='d'){//└
				salida[i] = Game.TUB_IZDARRIBA;
			}else if (entrada[i]=='e'){//┐
				salida[i] = Game.TUB_DERECHARRIBA;
			}else if (entrada[i]=='f'){//┘
				salida[i] = Game.TUB_DERECHABAJO;
			}else if (entrada[i]=='g'){//├
				salida[i] = Game.TUB_3SALIDASABAJO;
			}else if (entrada[i]=='h'){//┤
				salida[i] = Game.TUB_3SALIDASIZDA;
			}else if (entrada[i]=='i'){//┴
				salida[i] = Game.TUB_3SALIDASARRIBA;
			}else if (entrada[i]=='j'){//┬
				salida[i] = Game.TUB_3SALIDASDERECHA;
			}else if (entrada[i]=='k'){//+
				salida[i] = Game.GUSANO_1;
			}else if (entrada[i]=='l'){//^ desde arriba
				salida[i] = Game.GUSANO_2;
			}else if (entrada[i]=='m'){//> desde la derecha
				salida[i] = Game.GUSANO_3;
			}else if (entrada[i]=='n'){//< desde la izquierda
				salida[i] = Game.HORMIGA_1;
			}else if (entrada[i]=='o'){//v desde abajo
				salida[i] = Game.HORMIGA_2;
			}
			if (entrada[i]=='p'){//┌ giro
				salida[i] = Game.TUB_HORI_F;
			}else if (entrada[i]=='q'){//┐ giro
				salida[i] = Game.TUB_VER_F;
			}else if (entrada[i]=='r'){//└ giro
				salida[i] = Game.TUB_IZDABAJO_F;
			}else if (entrada[i]=='s'){//┘ giro
				salida[i] = Game.TUB_IZDARRIBA_F;
			}else if (entrada[i]=='t'){//├ giro
				salida[i] = Game.TUB_DERECHARRIBA_F;
			}else if (entrada[i]=='u'){//┤ giro
				salida[i] = Game.TUB_DERECHABAJO_F;
			}else if (entrada[i]=='v'){//┴ giro
				salida[i] = Game.TUB_3SALIDASABAJO_F;
			}else if (entrada[i]=='w'){//┬ giro
				salida[i] = Game.TUB_3SALIDASIZDA_F;
			}else if (entrada[i]=='x'){//+ giro
				salida[i] = Game.TUB_3SALIDASARRIBA_F;
			}else if (entrada[i]=='y'){//─ giro
				salida[i] = Game.TUB_3SALIDASDERECHA_F;
			}else if (entrada[i]=='z'){//│ giro
				salida[i] = Game.TUB_4SALIDAS;
			}else if (entrada[i]=='1'){// parado
				salida[i] = Game.TUB_4SALIDAS_F;
			}
			if (entrada[i]=='A'){// ─
				salida[i] = Game.TUB_HORI_G;
			}else if (entrada[i]=='B'){//│
				salida[i] = Game.TUB_VER_G;
			}else if (entrada[i]=='C'){//┌
				salida[i] = Game.TUB_IZDABAJO_G;
			}else if (entrada[i]=='D'){//└
				salida[i] = Game.TUB_IZDARRIBA_G;
			}else if (entrada[i]=='E'){//┐
				salida[i] = Game.TUB_DERECHARRIBA_G;
			}else if (entrada[i]=='F'){//┘
				salida[i] = Game.TUB_DERECHABAJO_G;
			}else if (entrada[i]=='G'){//├
				salida[i] = Game.TUB_3SALIDASABAJO_G;
			}else if (entrada[i]=='H'){//┤
				salida[i] = Game.TUB_3SALIDASIZDA_G;
			}else if (entrada[i]=='I'){//┴
				salida[i] = Game.TUB_3SALIDASARRIBA_G;
			}else if (entrada[i]=='J'){//┬
				salida[i] = Game.TUB_3SALIDASDERECHA_G;
			}else if (entrada[i]=='Z'){//│ giro
				salida[i] = Game.TUB_4SALIDAS_G;
			}
		}
		return salida;
	}                                                        
	
	/**
	 * Método usado para obtener los estados de las fases durante la selección del mundo.
	 * clave = m(x), donde x es el mundo del cual se quiere obtener el estado.
	 * Fichero: config.crazypipes
	 * Ejemplo de fichero --> m1:020...111 m2:111... ... ...
	 * 0 -> fase disponible para jugar (NUEVO) , 1 -> fase completada (HECHO), 2 -> ninguna (NADA)
	 * 
	 * Ejemplo de uso --> Utils u = new Utils(this); stages = u.getSeleccion(nivel);
	 * 
	 */
	public int[] getSeleccion (int mundo){
		// Starts as all zeros, so a missing or unreadable file reports every stage as status 0.
		int[] salida = new int[SIZE_WORLD];
		char[] bufconfig = new char[350];
        
        File file = new File(context.getFilesDir(), "config.crazypipes");
        int i,j,inicioconfig,fin;
        String strconfig;
        String nameconfig = "m" + mundo;
        
        try {
			// One read of at most 350 characters; content beyond that is never seen.
			BufferedReader in = new BufferedReader(new FileReader(file),200);
			in.read(bufconfig);
			in.close();
			
			//obtenemos solo la información del mundo en cuestion
			strconfig = new String(bufconfig);
			// Adding 3 skips a key such as "m1:", so for "m1:020..." the first status is at index
			// 3; this length holds for worlds 1..9.
			inicioconfig = (strconfig.indexOf(nameconfig))+3;
			fin = inicioconfig + SIZE_WORLD;
				
			// Characters other than '0', '1' or '2' leave that stage at 0.
			for(i=inicioconfig,j=0; i<fin;i++,j++){	
				if (bufconfig[i]=='1')
					salida[j] = 1;
				else if (bufconfig[i]=='0')
					salida[j] = 0;
				else if (bufconfig[i]=='2')
					salida[j] = 2;
			}	
			
		} catch (IOException e) {
		}
		return salida;
	}
	
	/**
	 * Each stage takes 4 characters in the world's score file and the first 3 are returned, e.g.
	 * stage 2 reads indices 4..6; the result is null on IOException.
	 */
	public String getPuntuacionfromTXT(int mundo, int stage){
		String puntuacion = null;
		char[] buf = new char[150];
		
		String name = config_punt_name[mundo - 1];
		
	    try {
			File file = new File(context.getFilesDir(), name);
			BufferedReader in = new BufferedReader(new FileReader(file),150);
			in.read(buf);
			in.close();
			
			int i = (stage-1)*4;
	    	char[] puntuacionChar = {buf[i],buf[i+1],buf[i+2]};
	    	puntuacion = new String(puntuacionChar);
	    		
	    } catch (IOException x) {
	    }
	    
		return puntuacion;
	}
	
	/**
	 * Each stage takes 9 characters and the first 8 are returned, e.g. stage 3 reads indices
	 * 18..25; the result is null on IOException.
	 */
	public String getTiempofromTXT(int mundo, int stage){
		String tiempo = null;
		char[] buf = new char[450];
		
		String name = config_time_name[mundo - 1];
		
	    try {
			File file = new File(context.getFilesDir(), name);
			BufferedReader in = new BufferedReader(new FileReader(file),450);
			in.read(buf);
			in.close();
			
			int i = (stage-1)*9;
	    	char[] tiempoChar = {buf[i],buf[i+1],buf[i+2],buf[i+3],
					buf[i+4],buf[i+5],buf[i+6],buf[i+7]};
	    	tiempo = new String(tiempoChar);
	    		
	    } catch (IOException x) {
	    }
		return tiempo;
	}
	
	/**
	 * Example: 2 horizontal, 1 turn, 0 three-way and 1 four-way piece give 10+10+0+40 = 60.
	 */
	public static int getpuntuacionTotal(int horizontal,int giro,int tub3, int tub4){
		int total=0;
		
		total = (puntuacionTubhori*horizontal) + (puntuacionTubgiro*giro)
				+ (puntuacionTub3*tub3) + (puntuacionTub4*tub4);
		
		return total;
	}
	
	/**
	 * Returns true when nuevo should replace old. Old is read at fixed "hh:mm:ss" positions, and
	 * an all-zero old means no earlier record, so any new time wins. Nuevo may be 8, 7 or 5
	 * characters long; any other length leaves every field at "0".
	 */
	public static boolean isBetterTime(String old, String nuevo){
		
		boolean flag=true;
		
		int hn,mn,sn;
		
		String horasnew="0",minutosnew="0",segundosnew="0";
		
		String horasold = old.substring(0, 2); 
		String minutosold = old.substring(3, 5); 
		String segundosold = old.substring(6, 8);
		
		int ho = Integer.parseInt(horasold);
		int mo = Integer.parseInt(minutosold);
		int so = Integer.parseInt(segundosold);		
		
		//no hay nada anterior
		if(ho==0 && mo==0 && so==0)
			flag=true;		
		else{			
			int longitud = nuevo.length();
			
			//08:04:15
			if(longitud==8){
				horasnew = nuevo.substring(0, 2); 
				minutosnew = nuevo.substring(3, 5); 
				segundosnew = nuevo.substring(6, 8);
			}
			//8:04:15
			else if(longitud==7){
				horasnew = nuevo.substring(0, 1);			
				minutosnew = nuevo.substring(2, 4); 
				segundosnew = nuevo.substring(5, 7);
			}
			//04:15
			else if(longitud==5){
				horasnew = "00"; 
				minutosnew = nuevo.substring(0, 2); 
				segundosnew = nuevo.substring(3, 5);
			}
			hn = Integer.parseInt(horasnew);
			mn = Integer.parseInt(minutosnew);
			sn = Integer.parseInt(segundosnew);
			
			// Compares hours, then minutes, then seconds, e.g. old "00:05:10" against new "04:59"
			// gives true because 4 < 5; equal times give false.
			if(hn>ho)
				flag=false;
			else if(hn<ho)
				flag=true;
			else if(mn>mo)
				flag=false;
			else if(mn<mo)
				flag=true;
			else if(sn>so)
				flag=false;
			else if(sn<so)
				flag=true;
			else
				flag=false;
		}		
		return flag;
	}	
	
}
