/*
 * The main menu activity. On creation it reads the sound preference and writes default save files
 * to app-private storage, but only for files that do not exist yet. It then wires the menu buttons
 * with a custom font and rebuilds the shared SoundPool. Clicks open the world screen (Isla),
 * toggle and save the sound setting, show a rating dialog, open the help dialog, or end the
 * process. Each click then plays a click sound if sound is on. The public static fields can be
 * read from other classes, but they hold real values only after onCreate has run.
 */
package org.vellevia.crazypipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Crazytub extends Activity implements View.OnClickListener{
	private static final String MY_DB = "my_db";
	/**
	 * Assigned in onCreate; null until this activity has been created once.
	 */
	public static SharedPreferences sp;
	public final static String config_name = "config.crazypipes";
	/**
	 * Written once to config_name when that file is missing: seven semicolon-separated entries
	 * keyed m1 to m7, each holding a fixed digit string.
	 */
	private final String config_cont = "m1:00000000000000002222222222222222;m2:00000000000000002222222222222222;m3:00000000000000002222222222222222;m4:00000000000000002222222222222222;m5:00000000000000002222222222222222;m6:00000000000000002222222222222222;m7:00000000000000002222222222222222";
	/**
	 * Starting content for each per-world score file: semicolon-separated all-zero entries.
	 */
	private final String config_punt = "000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000;000";
	/**
	 * Starting content for each per-world time file: semicolon-separated all-zero time entries.
	 */
	private final String config_time = "00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00;00:00:00";
	private TextView alta_but;

	public static SoundPool soundPool;
	/**
	 * Stay -1 until onCreate loads the clips; each later onCreate replaces them with ids from the
	 * new pool.
	 */
	public static int soundId1=-1,soundId2=-1,soundId3=-1,soundId4=-1,soundId5=-1;
	/**
	 * Mirrors the "sonido" preference, so that click handlers can test it without reading storage.
	 */
	public static boolean sound=true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.init);

		// Ocultar barra de notificaciones
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Base de datos local (opciones)
		sp = getSharedPreferences(MY_DB, MODE_PRIVATE);
		// A fresh install has no stored value, so sound starts on.
		sound=sp.getBoolean("sonido",true);
		
		// Comprobamos que no exista ya el archivo de configuracion y si es ASI lo creo
		if(!ExistsArchivo(config_name))
		{
		      // Existing files are left alone so saved progress survives restarts. If a write
		      // fails, finish() is called, but onCreate still runs to its end.
		      try (FileOutputStream outputStream = openFileOutput(config_name, Context.MODE_PRIVATE)) {
		               outputStream.write(config_cont.getBytes());
		          } catch (IOException e) {
		        	  this.finish();
		          }
		}
		// Each of the seven worlds gets its own score file and time file, named by the Utils
		// arrays at index 0 to 6.
		for(int i=0;i<7;i++)
		{
			if(!ExistsArchivo(Utils.config_punt_name[i]))
			{
			      try (FileOutputStream outputStream = openFileOutput(Utils.config_punt_name[i], Context.MODE_PRIVATE)) {
			               outputStream.write(config_punt.getBytes());
			          } catch (IOException e) {
			        	  this.finish();
			          }
			}
			if(!ExistsArchivo(Utils.config_time_name[i]))
			{
			      try (FileOutputStream outputStream = openFileOutput(Utils.config_time_name[i], Context.MODE_PRIVATE)) {
			               outputStream.write(config_time.getBytes());
			          } catch (IOException e) {
			        	  this.finish();
			          }
			}
		}

		TextView bot1 = (TextView) findViewById(R.id.new_button);
		bot1.setOnClickListener(this);
		TextView bot2 = (TextView) findViewById(R.id.about_button);
		bot2.setOnClickListener(this);
		TextView bot5 = (TextView) findViewById(R.id.exit_button);
		bot5.setOnClickListener(this);
		TextView bot6 = (TextView) findViewById(R.id.help_button);
		bot6.setOnClickListener(this);
		
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/bauhaus93.ttf");
		
		bot1.setTypeface(myTypeface);
		bot2.setTypeface(myTypeface);
		bot5.setTypeface(myTypeface);
		bot6.setTypeface(myTypeface);
		
		alta_but = (TextView) findViewById(R.id.altavoz_button);
		alta_but.setOnClickListener(this);
		if(sound)
			alta_but.setBackgroundResource(R.drawable.botonaltavoz);
		else
			alta_but.setBackgroundResource(R.drawable.botonaltavozno);
		
		// Para que pueda reproducir sonidos los botones
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Releases any pool left by an earlier instance before replacing it. Ids from the old pool
		// are no longer valid after this.
		if (soundPool!=null) soundPool.release();
		// Allows up to 10 streams to play at once on the music stream, which the volume keys also
		// control here.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads clips asynchronously, so a play call made very soon after this line may
		// be silent.
		soundId1 = soundPool.load(this, R.raw.sound1, 1);
		soundId2 = soundPool.load(this, R.raw.sound2, 1);
		soundId3 = soundPool.load(this, R.raw.clicktub, 1);
		soundId4 = soundPool.load(this, R.raw.waterox, 1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_button:
			Intent scene4 = new Intent(this, Isla.class);
			// If Isla is already in the back stack, the activities above it are cleared instead of
			// a second copy being stacked.
			scene4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(scene4);
			break;
		case R.id.altavoz_button:
			// commit() saves synchronously, and the flag and icon change only after that. The next
			// onCreate reads the same value back.
			SharedPreferences.Editor e = sp.edit();
			if(sound)
			{
				e.putBoolean("sonido", false);
				e.commit();
				sound=false;
				alta_but.setBackgroundResource(R.drawable.botonaltavozno);
			}
			else
			{
				e.putBoolean("sonido", true);
				e.commit();
				sound=true;
				alta_but.setBackgroundResource(R.drawable.botonaltavoz);
			}
			break;
		case R.id.about_button:
			showConfirmationDialog1();
			break;
		case R.id.exit_button:
			// Ends the whole process at once, without the normal activity finish path.
			System.exit(0);
			break;
		case R.id.help_button:
			DialogAyuda dia = new DialogAyuda(this,android.R.style.Theme_Translucent_NoTitleBar);
			dia.show();
			break;
		}
		// Runs after the switch for every click, including the speaker button. Turning sound on
		// therefore plays the click, and turning it off stays silent.
		if(sound)
			soundPool.play(soundId1, 1, 1, 1, 0, 1);
	}
	
	/**
	 * Looks the name up in getFilesDir(), the same directory that openFileOutput writes to.
	 */
	public boolean ExistsArchivo(String file) {
		File file2=getFilesDir();
	    File file1 = new File(file2,file);
	    if(file1.exists()) return true;
	    else return false;
	}
	
	/**
	 * Returns false both when the file is missing and when deletion fails.
	 */
	public boolean BorrarArchivo(String file) {
		File file2=getFilesDir();
	    File file1 = new File(file2,file);
	    if(file1.delete()) return true;
	    else return false;
	}
	
	/**
	 * Stops at the first file that cannot be deleted, so the files after it remain. An empty
	 * directory gives true.
	 */
	public boolean BorrarMemoriaInterna() {
		String[] myFiles = fileList();
		File file1=getFilesDir();
		for (int i = 0; i < myFiles.length; i++) {
			File file = new File(file1, myFiles[i]);
		    if(!file.delete()) return false;
		}
		return true;
	}

	public void onResume() {
		super.onResume();
	}

	public void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * A Yes/No dialog. Yes opens the app's store page through an ACTION_VIEW intent; No just
	 * closes the dialog.
	 */
	public void showConfirmationDialog1() {
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.dialog11))
			.setMessage(getString(R.string.dialog12))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	                    String url = "http://play.google.com/store/apps/details?id=org.vellevia.crazypipes";
	                    Uri uri= Uri.parse(url);
	                    Intent intent= new Intent(Intent.ACTION_VIEW,uri);
	                    startActivity(intent);
				}
			})
			.setNegativeButton(getString(R.string.no), null)
			.show();
	}
}
