/*
 * Opens a route or point in an external map or navigation app. Single points and point pairs go
 * through an app chooser. The other methods aim at fixed packages: they build a coordinate URI or
 * write a route file to external storage, kill the package's background processes through am, and
 * start it. mapGuideNavigator and igo first show a confirm dialog and do the file work only on
 * confirm. Most methods need the context given to a constructor; without one, am is null and the
 * kill and running checks do nothing.
 */
package lt.meldavik.fotokameraapp.map;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.meldavik.fotokameraapp.Pagalbinis;
import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.latLngConverter;

import org.json.JSONArray;
import org.json.JSONException;

public class openMapWith {
	/**
	 * Callback that dialogPopuo's positive button runs after kill_igo and before open_igo; igo
	 * uses it to write the KML file.
	 */
	interface ok_clicked {
		void ok();
	}

	/**
	 * When true, dialogPopuo adds no neutral help button and sets no listener to style it.
	 */
	boolean hideHelp = false;
	/**
	 * Set only by the context-taking constructors. sygic and sygicTruck use their own Context
	 * argument only for the toast and package check, and start the activity through this field.
	 */
	Context cnt;
	ok_clicked okListener;
	/**
	 * Package names that kill_igo and open_igo try in this order, from iGO_uri1 to iGO_uri4.
	 */
	final String iGO_uri1 = "com.nng.igoprimoisr2014march24.javaclient";
	final String iGO_uri2 = "com.nng.igoprimoisr2013march24.javaclient";
	final String iGO_uri3 = "com.nng.igoprimoisr.javaclient";
	final String iGO_uri4 = "jp.pioneer.mbg.avicsync";

	/**
	 * Kept by igo so that the deferred ok callback can still build the KML after the dialog is
	 * confirmed.
	 */
	ArrayList<position> pos;
	String comment;

	/**
	 * Leaves cnt null, so this instance can only use methods that take their own Context and never
	 * touch cnt, such as google_maps.
	 */
	public openMapWith() {
		// No context yet, so no ActivityManager: am stays null, which the kill and running checks allow.
		am = cnt == null ? null : (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public openMapWith(Context cnt) {
		am = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
		this.cnt = cnt;
	}

	public openMapWith(Context cnt, boolean hideHelp) {
		am = (ActivityManager) cnt.getSystemService(Context.ACTIVITY_SERVICE);
		this.cnt = cnt;
		this.hideHelp = hideHelp;
	}

	public void singlePont(position pt) {
		String label = "Taškas";
		String uriBegin = "geo:" + pt.lat() + "," + pt.lon();
		String query = pt.lat() + "," + pt.lon();
		String uriString = uriBegin + "?q=("
				+ label + ")@" + query;
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		cnt.startActivity(Intent.createChooser(intent, cnt.getString(R.string.atidaryti_zemelapi_su)));
	}

	/**
	 * Sends a web maps URL with saddr and daddr through a chooser, so the user picks the app that
	 * handles the link.
	 */
	public void twoPoints(position startpoint, position endpoint) {
		String uriString = "http://maps.google.com/maps?saddr="
				+ startpoint.lat()
				+ ","
				+ startpoint.lon()
				+ "&daddr=" + endpoint.lat() + "," + endpoint.lon();

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
				.parse(uriString));
		cnt.startActivity(Intent.createChooser(intent, cnt.getString(R.string.atidaryti_zemelapi_su)));
	}

	/**
	 * The last position becomes the destination and all earlier ones become waypoints. The intent
	 * is tied to the Google Maps package, and an empty list does nothing.
	 */
	public void google_maps(ArrayList<position> pos, Context cnt) {
		if (pos.size() > 0) {
			String uri = "https://www.google.com/maps/dir/?api=1";
			uri = uri + "&travelmode=driving";
			uri = uri + "&destination=" + pos.get(pos.size() - 1).lat() + ","
					+ pos.get(pos.size() - 1).lon();
			uri = uri + "&waypoints=";
			// Points are compared after truncation to whole degrees, so a waypoint is skipped when
			// it truncates to the same pair as the last added one. For example, (54.6,25.2) after
			// (54.1,25.9) is dropped, since both give (54,25). The first point is skipped when it
			// truncates to (0,0).
			long lastLat = 0;
			long lastLon = 0;
			for (int i = 0; i < pos.size() - 1; i++) {
				if (lastLat != (long) pos.get(i).lat()
						|| lastLon != (long) pos.get(i).lon()) {
					lastLat = (long) pos.get(i).lat();
					lastLon = (long) pos.get(i).lon();
					// Each waypoint ends with %7C, the URL-encoded pipe, so the list also ends
					// with one.
					uri = uri + pos.get(i).lat() + "," +  pos.get(i).lon() + "%7C";
				}
			}

			Uri gmmIntentUri = Uri.parse(uri);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			cnt.startActivity(mapIntent);
		}
	}

	/**
	 * Builds |lon|lat pairs, so one point (54.6,25.2) gives ://coordinate|25.2|54.6|drive. It uses
	 * the fleet scheme when CheckPackage.existed reports that package, otherwise the truck scheme.
	 */
	public void sygicTruck(ArrayList<position> pos, Context cnt) {
		String geo = "";
		for (position end : pos) {
			geo = geo + "|" + end.lon() + "|" + end.lat();
		}
		// An empty list shows a toast, but the method does not return here.
		if(geo.equals("")) {
			alert.toast(cnt,"Klaida: Nepaduodamos koordinatės");
		}
		if (CheckPackage.existed(cnt, "com.sygic.fleet")) {
			geo = "com.sygic.fleet://coordinate" + geo + "|drive";
			// Kills the target's background processes before starting it; with am null nothing is
			// killed.
			killPackageProcesses("com.sygic.fleet");
			Uri uri = Uri.parse(geo);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.cnt.startActivity(intent);
		} else {
			geo = "com.sygic.truck://coordinate" + geo + "|drive";
			killPackageProcesses("com.sygic.truck");
			Uri uri = Uri.parse(geo);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.cnt.startActivity(intent);
		}
	}

	/**
	 * Same URI layout as sygicTruck, for a single package; here the kill comes before the URI is
	 * built.
	 */
	public void sygic(ArrayList<position> pos, Context cnt) {
		killPackageProcesses("com.sygic.aura");
		String geo = "";
		for (position end : pos) {
			geo = geo + "|" + end.lon() + "|" + end.lat();
		}
		if(geo.equals("")) {
			alert.toast(cnt,"Klaida: Nepaduodamos koordinatės");
		}
		geo = "com.sygic.aura://coordinate" + geo + "|drive";
		Uri uri = Uri.parse(geo);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.cnt.startActivity(intent);

	}

	/**
	 * Builds an INI-style text for route marsruto_id and writes it to a .bcr file, replacing any
	 * earlier file. The text has a [CLIENT] block with one STATION line per stop, [COORDINATES]
	 * with integer Mercator x,y, [DESCRIPTION] with address and city, and then one
	 * [StationNSegmentcenters] list per segment. If the query returns null, the file is still
	 * written with empty sections.
	 */
	private void writeMapNGuideFile(int marsruto_id) {
		mapDataArray markers = new mapDataArray();
		// + formuoja list turinį
		String mapList = "";
		// + formuoja station turinį
		String stationList = "";
		// + formuoja description turinį
		String descriptionList = "";
		// + formuoja points turinį
		String pointList = "";
		// + formuoja map and guide faila
		String txt = "";
		final List<mapDataArray> data = markers.getFullRoute_pagalMarsrutoId(marsruto_id);
		if (data != null) {
			ArrayList<mapDataArray> fullData = new ArrayList();
			// Walks from the end and stops at the first row with status 1, then restores order.
			// For example, statuses [0,1,0,0] keep only the last two rows.
			Collections.reverse(data);
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).status == 1) {
					break;
				}
				fullData.add(data.get(i));
			}
			Collections.reverse(fullData);
			int stationCount = fullData.size();
			int pointCount = 1;
			int stationNr = 0;
			for (int i = 0; i < stationCount; i++) {

				double[] mercator = latLngConverter.merc(fullData.get(i).lng,fullData.get(i).lat);
				// A type-2 row that is neither first nor last becomes no station. Its segment
				// points are appended to the current station's list, and pointCount keeps counting
				// up.
				if(i != 0 && i+1 != stationCount && fullData.get(i).type == 2) {
					if (i != stationCount - 1) {
						//+ sukuriamas papildomų taškų sąrašas
						mapDataArray arr = new mapDataArray();
						mapDataArray nextPt = arr.getNextPointId(marsruto_id,fullData.get(i).nr);

						if(nextPt!= null) {
							marsruto_papildomi_taskai sgmt = new marsruto_papildomi_taskai();
							marsruto_papildomi_taskai segment = sgmt.getPart(marsruto_id,fullData.get(i)._id,nextPt._id);
							try {
								// A route sent without its polylines has no segment row, and then no points.
								JSONArray jsonArray = new JSONArray(segment != null ? segment.encoded_array_json : "[]");
								// Uses only every sixth element, at indexes 0, 6, 12 and so on.
								// Each element must be a [lat, lng] array.
								for (int l = 0; l < jsonArray.length(); l = l + 6) {
									Double lat = jsonArray.getJSONArray(l).getDouble(0);
									Double lng = jsonArray.getJSONArray(l).getDouble(1);
									double[] mercatorPt = latLngConverter.merc(lng,lat);
									// Mercator values are truncated to int, and each point line
									// ends in a constant 1.
									pointList+= "Point"+pointCount+"="+(int)mercatorPt[0]+","+(int)mercatorPt[1]+","+1+"\n";
									pointCount++;
								};
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Log.e("KLAIDA", "KLAIDA");
						}
						//+ pabaiga
					}
				} else {
					// stationNr counts stations actually written, from 1, so it differs from i
					// once type-2 rows are skipped.
					stationNr++;
					mapList += "STATION" + stationNr + "=Town, 999999999\n";
					stationList += "STATION" + stationNr + "=" + (int) mercator[0] + "," + (int) mercator[1] + "\n";
					String address = fullData.get(i).address != null ? fullData.get(i).address : "";
					String city = fullData.get(i).miestas != null ? fullData.get(i).miestas : "";
					descriptionList += "STATION" + stationNr + "=address: " + address + " # " + city + " # ,,0,,0,0\n";
					// The last row has no following point, so it gets no segment section.
					if (i != stationCount - 1) {
						//+ sukuriamas papildomų taškų sąrašas
						mapDataArray arr = new mapDataArray();
						mapDataArray nextPt = arr.getNextPointId(marsruto_id,fullData.get(i).nr);

						if(nextPt!= null) {
							// The header uses the next station's number: after STATION1, the
							// points go under [Station2Segmentcenters]. pointCount restarts at 1
							// here.
							pointList += "\n\n[Station"+(stationNr+1)+"Segmentcenters]\n";
							marsruto_papildomi_taskai sgmt = new marsruto_papildomi_taskai();
							marsruto_papildomi_taskai segment = sgmt.getPart(marsruto_id,fullData.get(i)._id,nextPt._id);
							pointCount = 1;

							try {
								JSONArray jsonArray = new JSONArray(segment != null ? segment.encoded_array_json : "[]");
								for (int l = 0; l < jsonArray.length(); l = l + 6) {
									Double lat = jsonArray.getJSONArray(l).getDouble(0);
									Double lng = jsonArray.getJSONArray(l).getDouble(1);
									double[] mercatorPt = latLngConverter.merc(lng, lat);
									pointList += "Point" + pointCount + "=" + (int) mercatorPt[0] + "," + (int) mercatorPt[1] + "," + 1 + "\n";
									pointCount++;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Log.e("KITA", "NULL");
						}
						//+ pabaiga
					}
				}
			}
		} else {
			Log.e("KLAIDA", "GRAZINO NULL");
		}
		// ROUTENAME is written as blanks. The sections are written in this order: client,
		// coordinates, description, then segment points.
		txt += "[CLIENT]     \n" + "REQUEST=TRUE \n" + "ROUTENAME=" + "   \n"
				+ mapList + "\n" + "[COORDINATES]\n" + stationList + "\n"
				+ "[DESCRIPTION]\n" + descriptionList + "\n" + pointList + "\n\n\n";
		String Patch = Environment.getExternalStorageDirectory()
				+ "/Android/data/com.ptvag.navigator.app/files/bcr/";
		// mkdir makes only the last folder, so if its parents are missing nothing is written and
		// the else branch logs.
		if (!new File(Patch).exists())
			new File(Patch).mkdir();
		if (new File(Patch).exists() == true) {
			try {
				if (new File(Patch + "/dabartinis_marsrutas.bcr").exists() == true)
					new File(Patch + "/dabartinis_marsrutas.bcr").delete();
				WriteBt(Patch + "/dabartinis_marsrutas.bcr", txt);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			Log.e("KLAIDA", "KLAIDA");
	}

	/**
	 * On confirm, shows a modal progress dialog. It then posts the work through a Handler 50 ms
	 * later, so the show can be processed before the blocking file write. The navigator starts
	 * only after the file is written.
	 */
	public void mapGuideNavigator(final int route_id) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cnt);
		// Setting Dialog Title
		alertDialog.setTitle(cnt.getString(R.string.atidaryti_zemelapi_su) + " PTV Navigator");
		// Setting Positive Btn
		alertDialog.setPositiveButton(cnt.getString(R.string.atidaryti), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog progress = new ProgressDialog(cnt);
						progress.setTitle("Loading");
						progress.setMessage("Wait while loading...");
						progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
						progress.show();
						// To dismiss the dialog
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									writeMapNGuideFile(route_id);
									progress.dismiss();

									// getLaunchIntentForPackage gives null when the package has no
									// launcher entry, and then nothing is killed or started.
									Intent launchIntent = cnt.getPackageManager().getLaunchIntentForPackage("com.ptvag.navigator.app");
									if (launchIntent != null){
										killPackageProcesses("com.ptvag.navigator.app");
										cnt.startActivity(launchIntent);
									}
								} catch (NullPointerException e) {

								}

							}
						}, 50);
					}
				});
		// Setting Negative "Cancel" Btn
		alertDialog.setNegativeButton(cnt.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Showing Alert Dialog
		final AlertDialog alertDialogObj = alertDialog.create();
		// BadTokenException comes when the context's window is no longer valid; the dialog is then
		// just not shown.
		try {
			alertDialogObj.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	// open iGO map =================================================
	private ActivityManager am;
	/**
	 * Checks all four packages, but kills only the first one found running, in iGO_uri1 to
	 * iGO_uri4 order.
	 */
	void kill_igo() {
		boolean prinoisr2014march24 = isPackageRunning(iGO_uri1);
		boolean prinoisr2013march24 = isPackageRunning(iGO_uri2);
		boolean prinoisr = isPackageRunning(iGO_uri3);
		boolean prinoisravicsync = isPackageRunning(iGO_uri4);
		if (prinoisr2014march24)
			killPackageProcesses(iGO_uri1);
		else if (prinoisr2013march24)
			killPackageProcesses(iGO_uri2);
		else if (prinoisr)
			killPackageProcesses(iGO_uri3);
		else if (prinoisravicsync)
			killPackageProcesses(iGO_uri4);
	}

	/**
	 * Unlike kill_igo, tries every package in turn: each one with a launch intent is killed and
	 * started. With several installed, all of them are launched in order.
	 */
	void open_igo() {
		try {
			Intent launchIntent = cnt.getPackageManager().getLaunchIntentForPackage(iGO_uri1);
			if (launchIntent != null){
				killPackageProcesses(iGO_uri1);
				cnt.startActivity(launchIntent);
			}

			Intent launchIntent2 = cnt.getPackageManager().getLaunchIntentForPackage(iGO_uri2);
			if (launchIntent2 != null) {
				killPackageProcesses(iGO_uri2);
				cnt.startActivity(launchIntent2);
			}

			Intent launchIntent3 = cnt.getPackageManager().getLaunchIntentForPackage(iGO_uri3);
			if (launchIntent3 != null){
				killPackageProcesses(iGO_uri3);
				cnt.startActivity(launchIntent3);
			}

			Intent launchIntent4 = cnt.getPackageManager().getLaunchIntentForPackage(iGO_uri4);
			if (launchIntent4 != null){
				killPackageProcesses(iGO_uri4);
				cnt.startActivity(launchIntent4);
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * The ok callback picks the storage folder, clears the route folder, and writes a KML named by
	 * the current time in milliseconds from the stored points and comment.
	 */
	public void igo(ArrayList<position> pos, String comment, int routeId) {
		this.pos = pos;
		this.comment = comment;
		dialogPopuo(routeId, new ok_clicked() {
			@Override
			public void ok() {
				// iGO_Basar wins over iGO_Avic, which wins over iGO. With none present sdNamas is
				// empty, and the path starts at the storage root.
				String sdNamas = "iGO";
				String sdKelias = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				if (!new File(sdKelias, "iGO").exists())
					sdNamas = "";
				if (new File(sdKelias, "iGO_Avic").exists())
					sdNamas = "iGO_Avic";
				if (new File(sdKelias, "iGO_Basar").exists())
					sdNamas = "iGO_Basar";
				File sdIzvedKelias = new File(sdKelias, sdNamas+ "/content/userdata/route/");
				// The two levels are created one at a time, because mkdir makes a single folder.
				if (!sdIzvedKelias.exists()) {
					new File(sdKelias, sdNamas+ "/content/userdata").mkdir();
					new File(sdKelias, sdNamas+ "/content/userdata/route").mkdir();
				}
				
				File kmlFile = new File(sdIzvedKelias, System.currentTimeMillis()+ ".kml");
				try {
					@SuppressWarnings("unused")
					boolean sukurta = kmlFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					File file = new File(sdIzvedKelias.getPath());
					// The folder is emptied after createNewFile, which also deletes the new kml.
					// WriteBt then creates it again, so the folder ends with only this route.
					if (file.isDirectory()) {
						String[] children = file.list();
						for (String child :	 children) {
							new File(file, child).delete();
						}
					}
					WriteBt(kmlFile.getPath(), new kmlXML(openMapWith.this.pos, openMapWith.this.comment).getXml());
					// Adds the new file to the media store so that other apps and USB browsing see
					// it.
					MediaScannerConnection.scanFile(cnt, new String[]{kmlFile.toString()}, null,null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * On confirm, a Handler runs kill_igo, the callback and open_igo in that order, 1 ms later.
	 * The route file therefore exists before the app is started again.
	 */
	void dialogPopuo(final int routeID, final ok_clicked callback) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(cnt);
		// Setting Dialog Title
		alertDialog.setTitle(cnt.getString(R.string.atidaryti_zemelapi_su) +" iGO");
		// Setting Positive Btn
		alertDialog.setPositiveButton(cnt.getString(R.string.atidaryti), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new Handler().postDelayed(new Runnable() {
					        @Override
					        public void run() {							
								kill_igo();
								callback.ok();
								open_igo();
					        }
					    }, 1L);
					}
				});
		// Setting Negative "Cancel" Btn
		alertDialog.setNegativeButton(cnt.getString(R.string.uzdaryti_langa),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		if (!hideHelp) {
			// Opens Pagalbinis with the route id and type "IGO", then closes the dialog.
			alertDialog.setNeutralButton(cnt.getString(R.string.kaip_naudotis), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent help = new Intent(cnt, Pagalbinis.class);
							help.putExtra("routeID", routeID);
							help.putExtra("type", "IGO");
							cnt.startActivity(help);
							dialog.dismiss();
						}
					});
		}
		// Showing Alert Dialog
		final AlertDialog alertDialogObj = alertDialog.create();
		// getButton returns the button only once the dialog is shown, hence the styling in onShow.
		// It is set only when the neutral button was added.
		if(!hideHelp)
		alertDialogObj.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						Button neutralButton = alertDialogObj.getButton(DialogInterface.BUTTON_NEUTRAL);
						neutralButton.setBackgroundColor(Color.rgb(255, 179, 37));
						neutralButton.setPadding(20, 0, 20, 0);
						neutralButton.setTextColor(Color.rgb(43, 43, 43));
					}
				});
		try {
			alertDialogObj.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}
	
	/**
	 * Joins strings with newlines and no trailing newline, using the default charset; {"a","b"}
	 * gives a\nb. If the file can't be opened it returns; write errors are ignored and the stream
	 * is closed in any case.
	 */
	public static void Save(File file, String[] strings) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			for(int i = 0; i < strings.length; i++){
				fos.write(strings[i].getBytes());
				if(i < strings.length-1){
					fos.write("\n".getBytes());
				}
			}
			} catch (IOException e) {} 
		        finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
					}
		}
	}
	
	/**
	 * Overwrites filename with text as UTF-8. Open and close errors propagate as IOException;
	 * write errors are printed, and the writer is still closed.
	 */
	public void WriteBt( String filename, String text) throws IOException {
		  // Create a new instance for BufferedWriter object
		  Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));

		  try {
			  out.write(text);
		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally{
			  // Closing the file
			  out.close();
		  }
	}
	
	
	// + Check if app is running ================================================================================================================
	public int findPIDbyPackageName(String Packagename) {
		// -1 means no match or no ActivityManager. The process name must equal the package name,
		// ignoring case, so process names with a suffix such as package:service don't match.
		int result = -1;
		if(am!= null) {
			for (ActivityManager.RunningAppProcessInfo appProcessInfo : am.getRunningAppProcesses()) {
				if (appProcessInfo.processName.equalsIgnoreCase(Packagename)) {
					result = appProcessInfo.pid;
				}
				if (result != -1) {
					break;
				}
			}
		}
		return result;
	}


	/**
	 * Returns true when, after the kill request, no process with that name is still listed. With
	 * am null it returns false and kills nothing. killBackgroundProcesses does not stop foreground
	 * processes.
	 */
	public boolean killPackageProcesses(String packagename){
		boolean result=false;
		if(am!=null){
			am.killBackgroundProcesses(packagename);
			result=isPackageRunning(packagename);
			return !result;
		}
		return result;
	}


	public boolean isPackageRunning(String Packagename) {
		int PID = findPIDbyPackageName(Packagename);
		if(PID != -1) {
			return true;
		}
		else {
			return false;
		}
	}
	// ==================================================================================================================

}
