/*
 * Stores one incoming server message and acts on any structured command embedded in its body.
 * singleMessage acknowledges the message, drops it if its server id is already stored, normalises
 * the body text, pulls out a structured JSON component through one of two dataFixer parsers, and
 * saves the message row together with one file row per attachment. When a component exists,
 * gauta_strukturizuota_zinute checks it for a fixed series of keys. These keys replace lookup
 * tables, store routes and their points, answer status and GPS queries, or switch the server
 * address. The static message field is shared with the plusMsg callback, which can fill an empty
 * body before vibr shows the notification. Plain messages always notify, while structured ones
 * notify only when the dispatcher returns true.
 */
package lt.meldavik.fotokameraapp.db.jsonParseMessages;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.sygic.sdk.remoteapi.ApiNavigation;
import com.sygic.sdk.remoteapi.exception.GeneralException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.meldavik.fotokameraapp.MenuActivity;
import lt.meldavik.fotokameraapp.ShowMessage;
import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.ShowMessagesInterface.sygic_truck_new_func;
import lt.meldavik.fotokameraapp.__static_globals__;
import lt.meldavik.fotokameraapp._config;
import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.fullRoute;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.mapDataArray;
import lt.meldavik.fotokameraapp.db.marsruto_papildomi_taskai;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.db.settings;
import lt.meldavik.fotokameraapp.db.sync.islaidu_tipai;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.sync.valiuta;
import lt.meldavik.fotokameraapp.db.tracking_gps;
import lt.meldavik.fotokameraapp.db.vadybininko_galimi_klausimai;
import lt.meldavik.fotokameraapp.db.vairuotojo_islaidos_grynais;
import lt.meldavik.fotokameraapp.map.openMapWith;
import lt.meldavik.fotokameraapp.map.position;
import lt.meldavik.fotokameraapp.network.KiekMBSunaudota;
import lt.meldavik.fotokameraapp.network.NetworkStatus;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.network.sendImagesToServerF;
import lt.meldavik.fotokameraapp.smallClass.CheckPackage;
import lt.meldavik.fotokameraapp.smallClass.HowTo;
import lt.meldavik.fotokameraapp.smallClass.JsonParse;
import lt.meldavik.fotokameraapp.smallClass._sygic_service;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;
import lt.meldavik.fotokameraapp.smallClass.notification;
import lt.meldavik.fotokameraapp.smallClass.openTeamviewer;
import lt.meldavik.fotokameraapp.smallClass.playEffect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class writeMessageToDB implements __static_globals__{

	/**
	 * Set in the constructor before singleMessage runs, because the dispatcher needs it for
	 * services, config, broadcasts and the restart intent.
	 */
	Context context;
	/**
	 * Static, so every instance shares it. singleMessage writes it, the plusMsg callback appends
	 * to it, and vibr receives its value after the dispatcher returns.
	 */
	static String message = "";
	/**
	 * All processing happens inside the constructor. A JSONException from a missing "id" or "bd"
	 * reaches the caller before anything is saved.
	 */
	public writeMessageToDB(Context context, JSONObject msg) throws JSONException {
		this.context = context;
		singleMessage(msg);
	}
	
	public void singleMessage(JSONObject msg) throws JSONException {
		
		// The receipt acknowledgement is sent before the duplicate check, so a message delivered
		// twice is still acknowledged each time.
		SocketService.sendInstantMessage("MR", msg.getInt("id"));
		
		// A message whose server id is already stored stops here, so a repeated delivery creates
		// no second row, file rows or side effects.
		if(new messages().getServerMessageById(msg.getInt("id")) != null) return;
		
		// Read before the new row is saved. It becomes the row's _id and, for important messages,
		// the value stored in JsonParse.important_messages.
		int _id = new messages().getLatestID();
		
		// getString throws JSONException when "bd" is absent, so every message must carry a body
		// key.
		message = msg.getString("bd"); //get message body
		
		try {
			// An exactly empty body becomes "...". A body of only spaces stays as it is, trims to
			// empty, and can later be filled by the plusMsg callback.
			if(message.equals("")) {
				message = "...";
			}
		}catch (NullPointerException e) {
            message = " ";
		}

		String componentJson = dataFixer.strukturizuotasTextas(message);
		if(componentJson != null) {
			message = dataFixer.chHaveTpReplaceStructure(message, componentJson);  //when structured message replace it or hide
		}

		if(componentJson == null) {
			componentJson = dataFixer.struk(message);  // STRUKTURUOTOS ŽINUTĖS
			if(componentJson != null) {
				message = dataFixer.replStruc(message, componentJson);
			}
		}
		

		/*SAUGOJAMA Į DB*/
		
			messages savedMsg = new messages();
			savedMsg.server_id = msg.getInt("id"); //server msg id
			savedMsg._id = _id;
			
			// The sent/received time is optional and keeps the model's default when "tm" is
			// missing.
			if(msg.has("tm")) savedMsg.sended_received_date = msg.getInt("tm");
			savedMsg.toID = 0; 	// 0 zmogus
			savedMsg.fromID = 1; // 1 serveris
			savedMsg.message = message.trim(); //string trim
			
			// Object type and id are stored only as a pair. A message carrying just one of them
			// stores neither.
			if(msg.has("o_tipas") && msg.has("o_id")) {
				savedMsg.objekto_tipas = msg.getInt("o_tipas");
				savedMsg.objekto_id = msg.getInt("o_id");
			}
			if(msg.has("us")) {
				savedMsg.managerName = msg.getString("us");
			}
			
			if(msg.has("f")) {
				// "f" holds a string that contains a JSON array, so it is parsed a second time
				// here rather than read with getJSONArray.
				JSONArray ja = new JSONArray(msg.getString("f"));
				int nn = ja.length();
				for (int j = 0; j < nn; j++) {
					JSONObject ff = ja.getJSONObject(j);

					// Any earlier row for the same file id is removed first, so a file that is
					// sent again ends up as one row.
					new fileList().deleteByFileId(ff.getInt("i"));

					fileList fileObj = new fileList();
					fileObj._id = msg.getInt("id");
									// msgID
					fileObj.filename = msg.getInt("id")+"_"+j+"_"+ff.getInt("i")+"_"+ff.getString("f"); //failas msgID_nr_fileID_pavadinimas
					fileObj.fileId = ff.getInt("i");

					// Only the text after the last dot counts. "x.settings" splits into
					// ["x","settings"] and matches, while a name with no dot yields one element,
					// the whole name.
					String[] extt = ff.getString("f").split("\\.");
					if(extt.length>0 && extt[extt.length-1].equals("settings")) {
						// A settings file is announced to the server at once with its file id,
						// before the row is saved.
						SocketService.sendInstantMessage("F", ff.getInt("i"));
						fileObj.isSettings = 1; // misc failas
					} else {
						fileObj.isRoute = 0;
					}

					fileObj.save();
				}
			}
		
			// Passed to playEffect as the vibration argument. It stays 0 when "imp" is absent.
			int vibr = 0;			//is view with vibration
			if(msg.has("imp")) {
				vibr = msg.getInt("imp");
				savedMsg.important = msg.getInt("imp");
				if(msg.getInt("imp") != 0) JsonParse.important_messages = _id; //set last important msg id
			}
			

			savedMsg.readed = 0;
			savedMsg.sendLater = 0;

			// Saved before the dispatcher runs, because the dispatcher changes and saves this same
			// row again and reads its getId().
			savedMsg.save();

			if(componentJson != null) {
				// The notification fires only when the dispatcher returns true. The message
				// argument is read after the call, so it includes any text the callback appended.
				if(gauta_strukturizuota_zinute(componentJson, msg.getInt("id"), savedMsg, savedMsg.getId(), new plusMsg() {
					@Override
					public void messagePlus(String quoteMsg) {
						// Appends only when the body trims to empty, so a real body is never
						// changed by diagnostic text.
						if(message.trim().length() == 0) message += quoteMsg;
					}
				})) vibr(message, vibr);
			}else vibr(message, vibr);
		
		/*END SAUGOJAMA Į DB*/
	}

	/**
	 * Lets the dispatcher add text to the body held by singleMessage without knowing about the
	 * static field.
	 */
	interface plusMsg{
		void messagePlus(String quoteMsg);
	}
	
	/**
	 * Each key is checked on its own, in source order, so one component can trigger several
	 * blocks. know ends with its last assignment: the k_lapas and vadybMarsr blocks set it to
	 * true, and later table, settings and GPS blocks set it back to false. For example, a
	 * component with both "k_lapas" and "salis" returns false. Most blocks set visible = 1 and
	 * save at once, so the flag is kept even if a later step throws.
	 */
	public boolean gauta_strukturizuota_zinute(String restas, int id, messages savedMsg, long newMsgId, plusMsg msgPlus) {
		boolean know = false;
		try {
			// Escaped quotes are unescaped before parsing, so text written as {\"a\":1} with
			// backslashes parses as {"a":1}.
			JSONObject msg = new JSONObject(restas.replace("\\\"", "\""));
			
			if(msg.has("listTp")) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				// Full replacement: the table is cleared and then refilled from the list, so
				// entries missing from the list are gone afterwards.
				vadybininko_galimi_klausimai.deleteAll();
				
				JSONArray valiutos = msg.getJSONArray("listTp");
				int n = valiutos.length();
				for (int j = 0; j < n; j++) {
					JSONObject ff = valiutos.getJSONObject(j);
					vadybininko_galimi_klausimai vgk = new vadybininko_galimi_klausimai();
					vgk._id = ff.getInt("id");
					vgk.klasuimas_lt = ff.getString("lt");
					vgk.klasuimas_en = ff.getString("en");
					vgk.klasuimas_ru = ff.getString("ru");
					vgk.nr = ff.getInt("order");
					vgk.save();
				}
				
			}
			
			// Only a positive id triggers the upload preparation. Zero or negative values are
			// ignored.
			if(msg.has("restricted_file_sms_id") && msg.getInt("restricted_file_sms_id") > 0) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				Log.e("GAUTA ZINUTE", "BANDOMA SIUSTI PAVEIKSLIUKUS");
				new sendImagesToServerF(context, null).paruosti_siuntimui(msg.getInt("restricted_file_sms_id"));
			}
			
			if(msg.has("tikrinti_apn")) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				Log.e("TIKRINTI", "AR APN GERAS");
				// The NetworkStatus object is created only for its constructor's work and is not
				// kept.
				new NetworkStatus(context, null);
			}
			
			if(msg.has("kiek_suvartojo_interneto")) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				SocketService.sendInstantMessage("internet_usage", KiekMBSunaudota.kiekKbPanaudojo(context));
			}
			
			if(msg.has("k_lapas")) {
				
				// Fills an otherwise blank body with "---" so the stored message has visible text.
				if(msgPlus != null) msgPlus.messagePlus("---");
				
				JSONArray route = msg.getJSONArray("k_lapas");
				int n = route.length();
				for (int j = 0; j < n; j++) {
					JSONObject ff = route.getJSONObject(j);
					
					if(ff.has("id")){
						// If any listed sheet is already stored, the server message id is sent
						// back under "tblr" and the method returns false at once. No notification
						// follows, later entries and keys are skipped, and sheets saved from
						// earlier entries stay stored.
						if(keliones_lapas.getById(ff.getInt("id")) != null) {
							
							savedMsg.visible = 1;
							savedMsg.save();
							
							JSONArray ar = new JSONArray();
							ar.put(id);
							SocketService.sendInstantMessage("tblr", ar);
							return false;
						}
						
						keliones_lapas back_end = new keliones_lapas();
						back_end.reiso_nr = ff.getInt("id");
						if(ff.has("pavadinimas"))		back_end.reiso_pavadinimas 				= ff.getString("pavadinimas").trim();
						if(ff.has("pradzios_laikas"))   back_end.data_nuo 						= ff.getLong("pradzios_laikas");
						if(ff.has("pabaigos_laikas"))   back_end.data_iki 						= ff.getLong("pabaigos_laikas");
						if(ff.has("spidometro_pradzia"))back_end.spidometras_pradzioje 			= ff.getInt("spidometro_pradzia");
						if(ff.has("spidometro_pabaiga")) back_end.spidometras_pabaigoje 			= ff.getInt("spidometro_pabaiga");
						if(ff.has("papildomi_km"))		back_end.papildomi_km 					= ff.getInt("papildomi_km");
						if(ff.has("kuras_pradzioje"))	back_end.kuras_pradzioje 				= ff.getInt("kuras_pradzioje");
						if(ff.has("kuras_pabaigoje"))	back_end.kuras_pabaigoje 				= ff.getInt("kuras_pabaigoje");
						if(ff.has("pastabos"))			back_end.pastabos 						= ff.getString("pastabos").trim();
						
						if(ff.has("masina"))			back_end.vilkiko_nr 					= ff.getString("masina").trim();
						if(ff.has("masinos_id"))		back_end.vilkiko_id_infotranse 			= ff.getInt("masinos_id");
						if(ff.has("priekabos_nr"))		back_end.priekabos_nr 					= ff.getString("priekabos_nr").trim();
						if(ff.has("priekabos_id"))		back_end.priekabos_id_infotranse 		= ff.getInt("priekabos_id");
						// Every occurrence of "false" becomes a space, so a driver field sent as
						// the literal false is stored as " ".
						if(ff.has("vairuotojas"))		back_end.vairuotojas 					= ff.getString("vairuotojas").trim().replace("false", " ");
						if(ff.has("vairuotojas2"))		back_end.vairuotojas2 					= ff.getString("vairuotojas2").trim().replace("false", " ");
						
						back_end.save();
						
						// Links the message to the sheet. With several sheets, the last one saved
						// wins.
						savedMsg.structure_id = back_end.reiso_nr;
						savedMsg.structure = "keliones_lapas";
						savedMsg.save();
					}
				}
				know = true;
			}
			
			if(msg.has("salis")) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				JSONArray valiutos = msg.getJSONArray("salis");
				salys.deleteAll();
				
				int n = valiutos.length();
				for (int j = 0; j < n; j++) {
					JSONArray ff = valiutos.getJSONArray(j);
					// Each row is a positional array. A null at index 3 selects the three-value
					// constructor; otherwise indexes 0 to 4 must all be present.
					if(ff.isNull(3)){
						new salys(ff.getInt(0), ff.getString(1), ff.getString(2));
					}else {
						new salys(ff.getInt(0), ff.getString(1), ff.getString(2), ff.getString(3), ff.getString(4));
					}
				}
				know = false;
			}
			if(msg.has("valiuta")) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				JSONArray valiutos = msg.getJSONArray("valiuta");
				valiuta.deleteAll();
				
				int n = valiutos.length();
				for (int j = 0; j < n; j++) {
					JSONArray ff = valiutos.getJSONArray(j);
					new valiuta(ff.getInt(0), ff.getString(1));
				}
				know = false;
				
			}
			
			if(msg.has("islaidu_tipai")) {
				
				savedMsg.visible = 1;
				savedMsg.save();
				
				JSONArray valiutos = msg.getJSONArray("islaidu_tipai");
				islaidu_tipai.deleteAll();
				
				int n = valiutos.length();
				for (int j = 0; j < n; j++) {
					JSONArray ff = valiutos.getJSONArray(j);
					
					// A non-null index 2 selects the four-value constructor and requires index 3
					// as well.
					if(!ff.isNull(2)){
						new islaidu_tipai(ff.getInt(0), ff.getString(1), ff.getString(2), ff.getString(3));
					}else {
						new islaidu_tipai(ff.getInt(0), ff.getString(1));
					}
					
				}
				know = false;
			}

			if(msg.has("andr_settings")) {			//FOTOKAMEROS NUSTATYMAI

				Log.e("E", "andr_settings HIDE");
				
				savedMsg.visible = 1;
				savedMsg.save();

				JSONObject ff = msg.getJSONObject("andr_settings");
				// Out-of-range values fall back to defaults. A size of 500 becomes 1600 and 800
				// stays 800; a quality of 120 becomes 85, and 60 to 100 is kept.
				settings.set_img_width_height_quality(
						(ff.has("max_width_height") && ff.getInt("max_width_height") > 600)
								? ff.getInt("max_width_height") : 1600,
						(ff.has("quality") && ff.getInt("quality")>=60 && ff.getInt("quality")<101)
								? ff.getInt("quality") : 85

				);
				know = false;
			}
			
			if(msg.has("teamviewer")) {

				savedMsg.visible = 1;
				savedMsg.save();

				// Uses SocketService.Cont rather than this.context. It opens the app only when the
				// check says it is installed.
				openTeamviewer otv = new openTeamviewer(SocketService.Cont);
				if(otv.teamviewerInstaled()) otv.openTeamviewer();
			}
			
			if(msg.has("delete_all")) {

				savedMsg.visible = 1;
				savedMsg.save();

				// Also clears the messages table, which includes the row saved a moment earlier
				// for this command.
				vairuotojo_islaidos_grynais.deleteAll();
				new messages().deleteAll();
				new fileList().deleteAll();
				new mapData().deleteAll();
				new mapDataArray().deleteAll();
				keliones_lapas.deleteAll();
				
				photos.deleteAll();
				know = false;
				
			}
			
			if(msg.has("delete_all_messages")) {

				savedMsg.visible = 1;
				savedMsg.save();

				new messages().deleteAll();
				know = false;
			}

            if(msg.has("delete_old_messages")) {

                savedMsg.visible = 1;
                savedMsg.save();

                new messages().deleteOld();
                know = false;

            }
			
			if(msg.has("db_analize")) {

				savedMsg.visible = 1;
				savedMsg.save();

                try {
                    // Collects counts of messages, visible messages and routes, plus the list of
                    // unsent photos, and sends them as one "log" message.
                    JSONObject json = new JSONObject();
                    json.put("kiek_zinuciu", messages.visoZinuciu());
                    json.put("kiem_matomu_zinuciu", messages.visoMatomuZinuciu());
                    json.put("viso_marsrutu", mapData.visoMarsrutu());
                    json.put("neissiustu_foto_list", photos.getListNotSendedStr());
                    SocketService.sendInstantMessage("log", json.toString());
                }catch (UnknownError e) {
                    e.printStackTrace();
                }
                know = false;
			}
			
			// A JSON error in the route or route-query blocks returns from here, skipping the GPS
			// and server-address keys below.
			try {
				if(msg.has("vadybMarsr") && msg.has("route_id")){

					// With route 12 and a blank body, the stored text becomes " M 12".
					if(msgPlus != null) msgPlus.messagePlus(" M "+msg.getInt("route_id")); // diagnostikavimas
					know = true;
   
					// A file row with no real file id that points at the route. It is already
					// marked downloaded, so it needs no download.
					fileList fileObj = new fileList();
					fileObj._id = id;
					fileObj.filename = "route";
					fileObj.fileId = 0; // Marsrutams nėra
					fileObj.isDownloaded = 1;
					fileObj.isRoute = 1;
					fileObj.isRouteId = msg.getInt("route_id");
					fileObj.save();

					boolean maped = mapData.exist(msg.getInt("route_id"));
					boolean hasPoints = mapDataArray.exist(msg.getInt("route_id"));

					fullRoute older = null;
					List<mapDataArray> oldPoints = null;
					// The old route and its points are read back only when both exist, so that
					// driver-entered values can be copied into the replacement.
					if(maped && hasPoints) {
						older = new mapData().getRouteById(msg.getInt("route_id"));
						oldPoints = older.getPoints();
					}
					
					// The old route is deleted before the new one is written, so a route id sent
					// again replaces the stored route.
					new mapData().deleteThis( msg.getInt("route_id") );
					
					
					/* maršruto duomenys */
					int route_id = msg.getInt("route_id");
					mapData routeObj = new mapData();
					// server_id holds the message id and _id holds the route id, so the route can
					// be traced back to its message.
					routeObj.server_id = id;
					routeObj._id = route_id;
							
					// "r_pav" is required; if it is missing the inner catch ends the route block.
					routeObj.aboutRoute = msg.getString("r_pav");
					if(msg.has("viso_km")) routeObj.viso_km = msg.getInt("viso_km");
					if(msg.has("viso_odo_km")) routeObj.viso_odo_km = msg.getInt("viso_odo_km");
					if(msg.has("reiso_nr")) routeObj.reiso_nr = msg.getInt("reiso_nr");
					if(msg.has("open_with_new_sygic")) routeObj.open_with_new_sygic = msg.getInt("open_with_new_sygic");
					
					routeObj.ar_ptv = 0;
					if(msg.has("ar_ptv")) routeObj.ar_ptv = msg.getInt("ar_ptv");

					// Progress fields survive a resend, so an updated route does not lose what was
					// already completed.
					if(older != null) {
						mapData older_mapData = older.getMapData();

						routeObj.completed = older_mapData.completed;
						routeObj.currentActual = older_mapData.currentActual;
					}
						                
					routeObj.save();


					// Extra points are replaced as a set: old rows for this route are removed even
					// when the message has none.
					new marsruto_papildomi_taskai().deleteByRouteId(route_id);
					if(msg.has("papild_tsk")){
						Log.e("papild_tsk", "YRA");
						JSONArray papild_tsk = msg.getJSONArray("papild_tsk");
						int nn = papild_tsk.length();
						for (int j = 0; j < nn; j++) {
							JSONObject papildomas_taskas = papild_tsk.getJSONObject(j);

							marsruto_papildomi_taskai helperPapildomi_taskai = new marsruto_papildomi_taskai();
							helperPapildomi_taskai.route_id = route_id;
							helperPapildomi_taskai.id1 = papildomas_taskas.getInt("id1");
							helperPapildomi_taskai.id2 = papildomas_taskas.getInt("id2");
							helperPapildomi_taskai.type1 = papildomas_taskas.getInt("st1");
							helperPapildomi_taskai.type2 = papildomas_taskas.getInt("st2");
							helperPapildomi_taskai.encoded_array_json = papildomas_taskas.getString("poly");
							helperPapildomi_taskai.save();

						}
					}else {
						Log.e("papild_tsk", "Empty array");
					}
					
					
					/* maršruto taškai */
					JSONArray route = msg.getJSONArray("vadybMarsr");
					int n = route.length();
					for (int j = 0; j < n; j++) {
						JSONObject ff = route.getJSONObject(j);
						
						mapDataArray taskas = new mapDataArray();
						taskas.routeId = route_id;
						
						taskas._id = ff.getInt("id");
						
						if(msg.has("reiso_nr"))				taskas.reiso_nr = msg.getInt("reiso_nr");
						if(ff.has("status"))				taskas.status = ff.getInt("status");
						// Dates of 4 characters or fewer are left unset. Lengths 5 to 11 go
						// through timesToUnix, 12 or more through timestampToUnix, and the result
						// is cast to int.
						if(ff.has("data") && ff.getString("data").length() > 4){
							String tm = ff.getString("data");
							if(tm.length() < 12) taskas.date = (int)(dataFixer.timesToUnix(tm));
							else taskas.date = (int)(dataFixer.timestampToUnix(tm));
						}
						if(ff.has("spid"))					taskas.odo_km = ff.getInt("spid");
						
						if(ff.has("km"))					taskas.km = ff.getDouble("km");
						if(ff.has("t"))						taskas.tonos_vadyb = ff.getInt("t");
						if(ff.has("vnt"))					taskas.vienetai_vadyb = ff.getInt("vnt");
						if(ff.has("paleciu_sk"))			taskas.paleciu_sk = ff.getInt("paleciu_sk");
						if(ff.has("ldm"))					taskas.ldm = ff.getInt("ldm");				
						if(ff.has("krov_pav"))				taskas.krov_pav = ff.getString("krov_pav");
						if(ff.has("uzs_krovin_nr"))			taskas.uzs_krovin_nr = ff.getString("uzs_krovin_nr");

						
						// Mapping: st_id 1 gives type 0; 2 or 4 give type 1; any other value gives
						// 9; a missing key or -1 gives 2. Type 2 points are folded together in the
						// km pass below.
						int st_id = ff.optInt("st_id", -1);
						if (ff.has("st_id") && st_id != -1) {
							if 		(st_id == 1) 				taskas.type = 0;
							else if (st_id == 4 || st_id == 2) 	taskas.type = 1;
							else 								taskas.type = 9;
						}
						else {
							taskas.type = 2;
						}					
						
						taskas.dateFromInput = 0L;
						
						// Latitude, longitude and nr are required for each point; a missing one
						// throws into the inner catch.
						taskas.lat = ff.getDouble("lat");
						taskas.lng = ff.getDouble("lng");
						
						taskas.nr = ff.getInt("nr");
						
						if(ff.has("sl")) 					taskas.salies_id = ff.getInt("sl");
						if(ff.has("ref_nr"))				taskas.ref_nr = ff.getString("ref_nr");
						if(ff.has("addr"))					taskas.address = ff.getString("addr");
						if(ff.has("mst"))					taskas.miestas = ff.getString("mst");
						if(ff.has("reg"))					taskas.regionas = ff.getString("reg");
						if(ff.has("kl_pav"))				taskas.kliento_pav = ff.getString("kl_pav");

	                    //#VairTaskPast
	                    if(oldPoints != null) {
	                        for (mapDataArray oldPoint : oldPoints) {
	                            if (oldPoint._id == ff.getInt("id")) {
	                                taskas.vairuotojoPastabos = oldPoint.vairuotojoPastabos;
	                                taskas.tonos_vair = oldPoint.tonos_vair;
	                                taskas.vienetai_vair = oldPoint.vienetai_vair;
	                                break;
	                            }
	                        }
	                    }
						
						taskas.save();
						
					}
					
					// Points are read back after saving, so the km pass works on the stored rows
					// and their ids.
					List<mapDataArray> points = new mapDataArray().getFullRoute_pagalMarsrutoId(route_id);
					List<mapDataArray> justvaties = new ArrayList<mapDataArray>();
					
					
					/* KM apskaičiavimas */
					if(points != null) {
						int psize = points.size();
						for (int i = 0; i < psize; i++) {
							if (i == 0) {
								justvaties.add(points.get(i));
							} else if (i + 1 == psize) {

								justvaties.get(justvaties.size() - 1).km += points.get(i).km;
								points.get(i).km = 0D;

								justvaties.add(points.get(i));

							} else if (points.get(i).type != 2) {
								justvaties.get(justvaties.size() - 1).km += points.get(i).km;
								points.get(i).km = 0D;

								justvaties.add(points.get(i));
							} else {
								justvaties.get(justvaties.size() - 1).km += points.get(i).km;
							}
						}
					}else {
	                    SocketService.sendInstantMessage("log", "Maršruto taškai grąžino null (List<mapDataArray> update = new mapDataArray().getFullRoute_pagalMarsrutoId(route_id);)");
	                }
					// For each kept point, odo_km is rewritten from the absolute reading to the
					// difference to the next kept point, and the last kept point gets 0. For
					// example, A at 1000 and C at 1150 gives A an odo_km of 150. Only kept points
					// are saved.
					int h = justvaties.size();
					for (int i = 0; i < h; i++) {
						int h2 = points.size();
						for (int b = 0; b < h2; b++) {
							if (justvaties.get(i).getId() == points.get(b).getId()) {
								
								points.get(b).km = justvaties.get(i).km;
								
								if(i+1 < h) {
									points.get(b).odo_km = justvaties.get(i+1).odo_km - justvaties.get(i).odo_km;
								}else if(i+1 == h) {
									points.get(b).odo_km = 0;
								}
								
								points.get(b).save();
								// Ends the inner search after the first id match.
								b = h2;
							}
						}
					}
					
					
					/* OPEN WITH SYGIC */
					Context cont = null;
					if(MenuActivity.context != null) cont = MenuActivity.context;
					else if(ShowMessage.context != null) cont = ShowMessage.context;
					else if(HowTo.context != null) cont = HowTo.context;
					
					// The message is marked read before opening. The route opens only when a
					// context exists and one of the two navigation packages is installed.
					if(msg.has("open_with_sygic")){
						/*DB UPDATE READED FLAG*/
						savedMsg.readed = 1;
						savedMsg.save();
						
						if(cont != null && (CheckPackage.existed(cont, "com.sygic.truck") || CheckPackage.existed(cont, "com.sygic.fleet"))){
							fullRoute complete = new mapData().getRouteById( route_id );		//gauna route
							// Tells the server which message's route is being opened.
							SocketService.sendInstantMessage("mapR", id);
							if(msg.has("open_with_new_sygic")){
								new sygic_truck_new_func(cont, route_id);
							}else {
								ArrayList<position> array = new ArrayList<position>();
								List<mapDataArray> swPts = complete.getPoints(true);
								for (mapDataArray point : swPts) {
									// Only points with status 0 and non-zero coordinates are
									// passed to the navigation app.
									if(point.status == 0 && point.lat != 0 && point.lng != 0)
									array.add(new position(point.lat, point.lng));
								}

								try {
									new openMapWith(cont).sygicTruck(array, cont);
								} catch (AndroidRuntimeException e) {
									alert.toast(cont, "KLAIDA ATIDARANT MARSRUTA 2!");
									Log.e("SygicTruck", "KLAIDA ATIDARANT MARSRUTA 2!");
								}
							}
						}else {
							alert.toast(cont, "KLAIDA ATIDARANT MARSRUTA 1!");
						}
					}
					
					know = true;
				}             
				
				//getSygicRoute
				if(msg.has("getSygicRoute")) {


	                savedMsg.readed = 1;
	                savedMsg.visible = 1;
	                savedMsg.save();

	                // The service is started when its API is missing. The calls below run right
	                // after, and their GeneralException is caught and reported.
	                if(_sygic_service.mApi == null) _sygic_service.startService(context);

	                	try {
	                		JSONObject json = new JSONObject();
	                		json.put("sygicRoute", 1);
	                		if(msg.getInt("getSygicRoute") == 2) {
	                			String r = ApiNavigation.getRoute(1, 0, 0);
	                    		JSONObject ja = new JSONObject(r);
	                    		json.put("points", ja.getJSONObject("polygon").getJSONObject("lineString").getJSONArray("points"));
	                		} else if (msg.getInt("getSygicRoute") == 3){
	                			String s = ApiNavigation.getRouteStatus(0);
	                			json.put("status", new JSONObject(s));
	                		}else {
	                			String s = ApiNavigation.getRouteStatus(0);
	                    		String r = ApiNavigation.getRoute(1, 0, 0);
	                    		JSONObject ja = new JSONObject(r);
	                    		json.put("points", ja.getJSONObject("polygon").getJSONObject("lineString").getJSONArray("points"));
	                    		json.put("status", new JSONObject(s));
	                		}
	                		json.put("route_id", new _config(context).last_route_id());
	                		send.struct(json.toString());
	                	} catch (GeneralException e) {
	                		e.printStackTrace();
	                		
	                		JSONObject json = new JSONObject();
	                		json.put("sygicRoute", 1);
	                		json.put("error", e.getMessage());
	                		json.put("route_id", new _config(context).last_route_id());
	                		send.struct(json.toString());
	                	}
				}
			} catch (JSONException e) {
				// parse errors here keep the result reached so far
				send.message("[Klaida JSON parsinime]"+"\n\n"+e.getMessage(), 1);
				e.printStackTrace();
				return know;
			}
			
			if(msg.has("gps")) {
				
				savedMsg.visible = 1; savedMsg.readed = 1; savedMsg.save();
				
				// Without the tracking package, the time now plus the requested minutes in seconds
				// is stored; for example, gps 10 stores now + 600. With the package, the time now
				// is stored and the interval in seconds is broadcast to its component.
				if(!CheckPackage.existed(context, "track.gps")) {
					Log.e("SEND GPS", "VIETOJE");
					new _config(context).set_send_gps_struct((int) (System.currentTimeMillis()/1000) + msg.getInt("gps") * 60);
				}
				else{
					new _config(context).set_send_gps_struct((int) (System.currentTimeMillis()/1000));
					
					Intent i = new Intent();
					i.setAction("lt.meldavik.fotokameraapp");
					i.putExtra("sendGPS", msg.getInt("gps") * 60);
					
					i.setComponent(new ComponentName("track.gps", "track.gps.infotAppConn"));
					
					context.sendBroadcast(i);
				}
				know = false;
			}
			
			if(msg.has("gps_savaites_istorija")) {

				savedMsg.visible = 1; savedMsg.readed = 1; savedMsg.save();
				
				// 604_800 seconds is seven days, so points from the past week are sent. The
				// monthly block below uses 2_592_000 seconds, which is thirty days.
				List<tracking_gps> all = tracking_gps.points((int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - 604_800);
				
				JSONArray list = new JSONArray();
				if(all != null) {
					int h = all.size();
					for (int i = 0; i < h; i++) {
						list.put(new JSONObject()
								.put("gpsID", all.get(i).getId())
								.put("lat", all.get(i).lat)
								.put("lng", all.get(i).lng)
								.put("tm", all.get(i).timestamp)
								.put("mv", all.get(i).moving)
								.put("st", all.get(i).standing)
								.put("accuracy", Math.round(all.get(i).accuracy))
								);
					}
				}
				
				send.struct(new JSONObject().put("gps_history", list).toString());
				know = false;
			}
			
			if(msg.has("gps_menesio_istorija")) {

                savedMsg.visible = 1; savedMsg.readed = 1; savedMsg.save();
				
				List<tracking_gps> all = tracking_gps.points((int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - 2_592_000);
				
				JSONArray list = new JSONArray();
				if(all != null) {
					int h = all.size();
					for (int i = 0; i < h; i++) {
						list.put(new JSONObject()
								.put("gpsID", all.get(i).getId())
								.put("lat", all.get(i).lat)
								.put("lng", all.get(i).lng)
								.put("tm", all.get(i).timestamp)
								.put("mv", all.get(i).moving)
								.put("st", all.get(i).standing)
								.put("accuracy", Math.round(all.get(i).accuracy))
								);
					}
				}
				
				send.struct(new JSONObject().put("gps_history", list).toString());
				know = false;
			}
			
			if(msg.has("new_server_ip")) {

                savedMsg.visible = 1; savedMsg.readed = 1; savedMsg.save();
				
				// An address of 8 characters or fewer is not stored, but the restart below is
				// scheduled either way.
				if(msg.getString("new_server_ip").length() > 8) {
					new _config(context).set_server_ip(msg.getString("new_server_ip"));
				}
				
				// restart the app so it reconnects to the new server
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() { 
						// Runs on the main looper 3 seconds later. It starts the menu screen as a
						// new task, finishes the current activity when the context is one, then
						// exits the process.
						Intent j = new Intent(context, MenuActivity.class);
						j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(j);
						if (context instanceof Activity){ 
							((Activity)context).finish();
						}
						Runtime.getRuntime().exit(0);
					}
				} , 3_000);
				// Returns false so that no notification is shown, since the app is about to
				// restart.
				return false;
			}
			
		} catch (JSONException e) {
			send.message("[Klaida JSON parsinime]"+"\n\n"+e.getMessage(), 1);
			e.printStackTrace();
			know = false;
		}
		return know;
	}

	/**
	 * The notification and vibration use MenuActivity.context, not this instance's context. The
	 * have_new_message flag is set for ShowMessage to read.
	 */
	void vibr(String message, int vibr) {

		notification.haveMessage(message, MenuActivity.context);

		playEffect.simpleVibration(MenuActivity.context, vibr);

		ShowMessage.have_new_message = true;
		
	}
	
}
