/*
 * Runs the screen that creates or edits one route entry (vairuotojo_marsrutas) of the trip whose
 * reiso_nr arrives in the intent. onCreate reads reiso_nr and _id, then redraw fills the form for
 * that id and ends by calling save, which binds the save button to the same id. The senas and
 * naujas buttons call redraw again with neighbouring ids, sharing id_senas, id_naujas and last
 * across calls. On save the entry is validated and stored, a JSON copy under "marsrutas" is passed
 * to send.struct, and the screen hands over to VairuotojoMarsrutasList.
 */
package lt.meldavik.fotokameraapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.send;
import lt.meldavik.fotokameraapp.db.keliones_lapas;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.vairuotojo_marsrutas;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

import org.json.JSONException;
import org.json.JSONObject;

public class VairuotojoMarsrutas extends AppCompatActivity {

 Spinner salis_spin;
 EditText eil_nr;
 EditText is_;
 EditText i_;
 EditText tonos;
 EditText km_;
 EditText spidometro_km;
 EditText isvykimo_data;
 EditText atvykimo_data;
 EditText atvykimo_laikas;
 EditText isvykimo_laikas;
 Intent intent;

 /**
  * Filled by salys(); spinner position p maps to index p-1 here, because position 0 is the
  * "nothing chosen" row.
  */
 List<salys> saliu_sarasas;
 /**
  * Trip number from the intent; 0 means no trip, and onCreate then opens the trip sheet list
  * instead of the form.
  */
 int reiso_nr;
 /**
  * Ids for the senas and naujas buttons, 0 meaning none; id_senas keeps its value between redraw
  * calls, so the new-entry branch looks it up only while it is still 0.
  */
 long id_senas = 0;
 long id_naujas = 0;
 /**
  * Latest entry of the trip, set only when redraw prepares a new entry; save uses it as a fallback
  * for eil_nr.
  */
 vairuotojo_marsrutas last;

 @Override
 public void onResume() {
  super.onResume();
  findViewById(R.id.trips).setEnabled(false);
  // onResume runs after onCreate, so reiso_nr is already read when the back button is set to
  // return to VairuotojoMarsrutasList with it.
  new topLinearLayout(this, this,
   (LinearLayout) findViewById(R.id.neraInternetoLayout),
   (LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout),
   (LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
   (LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout)
  ).topMenu(
   (Button) findViewById(R.id.returnChat),
   (Button) findViewById(R.id.returnPhotos),
   (Button) findViewById(R.id.openRoutes),
   (Button) findViewById(R.id.trips)
  ).bottomBackButton(
   (RelativeLayout) findViewById(R.id.main_layout),
   (Button) findViewById(R.id.go_back_button),
   VairuotojoMarsrutasList.class,
   "reiso_nr", reiso_nr
  );
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_vairuotojo_marsrutas);
  intent = getIntent();

  reiso_nr = intent.getIntExtra("reiso_nr", 0);

  if (reiso_nr == 0) {
   Intent intent = new Intent(this, VairuotojoKelionesLapasListas.class);
   startActivity(intent);
  } else {
   salis_spin = findViewById(R.id.spinner_salis);
   eil_nr = findViewById(R.id.eil_nr);
   is_ = findViewById(R.id.is_);
   i_ = findViewById(R.id.i_);
   tonos = findViewById(R.id.tonos);
   km_ = findViewById(R.id.km_);
   spidometro_km = findViewById(R.id.spidometro_km);
   isvykimo_data = findViewById(R.id.isvykimo_data);
   isvykimo_laikas = findViewById(R.id.isvykimo_laikas);
   atvykimo_data = findViewById(R.id.atvykimo_data);
   atvykimo_laikas = findViewById(R.id.atvykimo_laikas);

   // A missing _id gives 0, which redraw treats as a request for a new entry.
   redraw(intent.getLongExtra("_id", 0));
  }
 }

 /**
  * Id > 0 loads that entry into the form; otherwise the form is cleared and prefilled from the
  * trip's last entry, and listeners are bound again on every call.
  */
 void redraw(final long Id) {
  findViewById(R.id.naujas).setEnabled(true);
  findViewById(R.id.senas).setEnabled(true);

  keliones_lapas item = keliones_lapas.getPartById(reiso_nr);

  if (item != null) {
   TextView marsrutasTitle = findViewById(R.id.marsrutasTitle);
   marsrutasTitle.setText(item.reiso_pavadinimas + " \u2022 " + getString(R.string.marsrutas));

   TextView masina = findViewById(R.id.masina);
   masina.setText(item.vilkiko_nr);
   TextView vairuotojas = findViewById(R.id.vairuotojas);
   // Removes the literal text "false" wherever it appears in the stored driver value.
   vairuotojas.setText(item.vairuotojas.replace("false", ""));
  }

  isvykimo_data.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    alert.getDateDialog(VairuotojoMarsrutas.this, isvykimo_data, null);
   }
  });

  isvykimo_laikas.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    alert.getTimeDialog(VairuotojoMarsrutas.this, isvykimo_laikas);
   }
  });

  atvykimo_data.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    alert.getDateDialog(VairuotojoMarsrutas.this, atvykimo_data, null);
   }
  });

  atvykimo_laikas.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    alert.getTimeDialog(VairuotojoMarsrutas.this, atvykimo_laikas);
   }
  });

  // Rebuilds the spinner adapter, so it must come before any setSelection below.
  salys();

  /* Highlight negative values while typing */
  tonos.addTextChangedListener(new TextWatcher() {
   public void afterTextChanged(Editable s) {
    // Removing "-" changes the text only if it holds a minus, e.g. "-5" becomes "5", which
    // differs, so the field turns red.
    if (tonos.getText().toString().replace("-", "").equals(tonos.getText().toString())) {
     tonos.setTextColor(Color.parseColor("#222222"));
    } else {
     tonos.setTextColor(Color.parseColor("#ce181e"));
    }
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }
  });

  /* Highlight negative values while typing */
  km_.addTextChangedListener(new TextWatcher() {
   public void afterTextChanged(Editable s) {
    if (km_.getText().toString().replace("-", "").equals(km_.getText().toString())) {
     km_.setTextColor(Color.parseColor("#222222"));
    } else {
     km_.setTextColor(Color.parseColor("#ce181e"));
    }
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }
  });

  if (Id > 0) {
   vairuotojo_marsrutas day = vairuotojo_marsrutas.getById(Id);

   findViewById(R.id.naujas).setEnabled(true);
   findViewById(R.id.senas).setEnabled(true);

   // Neighbour ids looked up from this entry's eil_nr; a result of 0 or less disables senas.
   id_senas = vairuotojo_marsrutas.maziauUz(day.eil_nr);
   id_naujas = vairuotojo_marsrutas.daugiauUz(day.eil_nr);

   /* If have old */
   if (id_senas > 0) {
    findViewById(R.id.senas).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      redraw(id_senas);
     }
    });
   } else {
    findViewById(R.id.senas).setEnabled(false);
   }

   // naujas stays enabled even when id_naujas is 0, in which case redraw(0) opens a blank new
   // entry; storing Id in id_senas first lets that form's senas come back here.
   findViewById(R.id.naujas).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     id_senas = Id;
     redraw(id_naujas);
    }
   });

   salis_spin.setSelection(salys.getNr(day.salies_id));

   eil_nr.setText("" + day.eil_nr);
   is_.setText(day._IS);
   i_.setText(day._I);

   // Zero values are shown as empty fields; %.1f uses the default locale and may write a decimal
   // comma, which save turns back into a point.
   if (day.tonos > 0) {
    tonos.setText(String.format("%.1f", day.tonos));
   } else {
    tonos.setText("");
   }
   if (day.km > 0) {
    km_.setText("" + day.km);
   } else {
    km_.setText("");
   }
   if (day.spidometro_km > 0) {
    spidometro_km.setText("" + day.spidometro_km);
   } else {
    spidometro_km.setText("");
   }
   // Timestamps at or below 946684800 count as unset: the date is left blank and the time reset to
   // 00:00.
   if (day.atvykimo_data > 946684800) {
    atvykimo_data.setText(new dataFixer().unixToOnlyDate(day.atvykimo_data));
    atvykimo_laikas.setText(new dataFixer().unixToOnlyTime(day.atvykimo_data));
   } else {
    atvykimo_data.setText("");
    atvykimo_laikas.setText("00:00");
   }
   if (day.isvykimo_data > 946684800) {
    isvykimo_data.setText(new dataFixer().unixToOnlyDate(day.isvykimo_data));
    isvykimo_laikas.setText(new dataFixer().unixToOnlyTime(day.isvykimo_data));
   } else {
    isvykimo_data.setText("");
    isvykimo_laikas.setText("00:00");
   }
  } else {
   findViewById(R.id.naujas).setEnabled(false);

   // Kept when a naujas click already set it, so senas returns to the entry that was open.
   if (id_senas == 0) {
    id_senas = vairuotojo_marsrutas.paskutinis(reiso_nr);
   }

   /* If have old */
   if (id_senas > 0) {
    findViewById(R.id.senas).setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      redraw(id_senas);
     }
    });
   } else {
    findViewById(R.id.naujas).setEnabled(false);
    findViewById(R.id.senas).setEnabled(false);
   }

   last = vairuotojo_marsrutas.getPartByLast(reiso_nr);

   if (last != null) {
    salis_spin.setSelection(salys.getNr(last.salies_id));
    if (last.atvykimo_data > 946684800) {
     // A new entry's departure is prefilled from the previous entry's arrival.
     isvykimo_data.setText(new dataFixer().unixToOnlyDate(last.atvykimo_data));
     isvykimo_laikas.setText(new dataFixer().unixToOnlyTime(last.atvykimo_data));
    } else {
     isvykimo_data.setText("");
     isvykimo_laikas.setText("00:00");
    }
   }

   i_.setText("");
   spidometro_km.setText("");
   km_.setText("");
   tonos.setText("");
   atvykimo_data.setText("");
   atvykimo_laikas.setText("00:00");

   // Numbering continues after the last entry, e.g. last.eil_nr 4 gives 5; no entry, or a number
   // of 0 or less, gives 1.
   if (last == null) {
    eil_nr.setText("1");
   } else {
    if (last.eil_nr > 0) {
     eil_nr.setText("" + (last.eil_nr + 1));
    } else {
     eil_nr.setText("1");
    }

    // The new leg's start point is the previous leg's end point.
    is_.setText(last._I);
   }
  }

  // Rebinds the save button on every redraw so the click handler uses the id shown now.
  save(Id);
 }

 void salys() {
  // Builds one spinner row per country, after a first placeholder row, using the name for the
  // app's language string.
  saliu_sarasas = salys.getAll();

  List<Map<String, String>> tempArray = new ArrayList<Map<String, String>>();

  HashMap<String, String> temp = new HashMap<String, String>();
  temp.put("list_string", getString(R.string.nieko_nepasirinkote));
  tempArray.add(temp);

  for (salys item : saliu_sarasas) {
   temp = new HashMap<String, String>();
   temp.put("list_string", item.pavadinimas(getString(R.string.language)));
   tempArray.add(temp);
  }

  list(tempArray, R.id.spinner_salis);
 }

 void list(List<Map<String, String>> list, int id) {
  // Maps each row's "list_string" value into the R.id.list_string view of the option layout.
  SimpleAdapter adapter = new SimpleAdapter(
   this,
   list,
   R.layout.islaidos_grynais_select_option,
   new String[] {"list_string"},
   new int[] {R.id.list_string}
  );

  Spinner spin = findViewById(id);

  spin.setAdapter(adapter);
 }

 /**
  * Binds the save button to Id; 0 creates a new entry for reiso_nr, any other value overwrites
  * that stored entry.
  */
 void save(final long Id) {
  findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    int isvykimo_data_unix = 0;
    String isvykimo_data_full = "";
    int atvykimo_data_unix = 0;
    String atvykimo_data_full = "";

    if (!isvykimo_data.getText().toString().equals("")) {
     String data = isvykimo_data.getText().toString();
     String laikas = isvykimo_laikas.getText().toString();

     // The time field holds hours and minutes, so seconds are appended, e.g. "08:30" becomes
     // "08:30:00"; a blank time means midnight. The result is cast to int.
     if (laikas.equals("")) laikas = "00:00:00";
     else laikas += ":00";
     isvykimo_data_unix = (int) new dataFixer().timestampToUnix(data + " " + laikas);
     isvykimo_data_full = data + " " + laikas;
    }

    if (!atvykimo_data.getText().toString().equals("")) {
     String data = atvykimo_data.getText().toString();
     String laikas = atvykimo_laikas.getText().toString();

     if (laikas.equals("")) laikas = "00:00:00";
     else laikas += ":00";
     atvykimo_data_unix = (int) new dataFixer().timestampToUnix(data + " " + laikas);
     atvykimo_data_full = data + " " + laikas;
    }

    // A positive km value is required before anything is checked or saved; otherwise only the
    // toast below is shown.
    if (km_.getText().toString().length() > 0 && Integer.parseInt(km_.getText().toString()) > 0) {
     // SimpleAdapter reports the position as the item id, so 0 is the placeholder row.
     int salis_nr = (int) salis_spin.getSelectedItemId();

     if (salis_nr == 0) {
      alert.toast(VairuotojoMarsrutas.this, getString(R.string.neparinkta_salis));
      return;
     }

     // Shifts past the placeholder, e.g. spinner position 3 becomes index 2 in saliu_sarasas.
     salis_nr--;

     String spidometro_km_ = getText(R.string.spidometro_km).toString().replace(":", "");
     String km_km = getText(R.string.kilometrai).toString().replace(":", "");
     String t = getText(R.string.tonos).toString().replace(":", "");

     // Stops at the first field holding a negative number, after that field's toast.
     if (error_print(spidometro_km, "'" + spidometro_km_ + "'")) return;
     if (error_print(km_, "'" + km_km + "'")) return;
     if (error_print(tonos, "'" + t + "'")) return;

     vairuotojo_marsrutas day;

     if (Id == 0) {
      day = new vairuotojo_marsrutas();
      day.reiso_nr = reiso_nr;
     } else {
      day = vairuotojo_marsrutas.getById(Id);
     }

     day.isvykimo_data = isvykimo_data_unix;
     day.atvykimo_data = atvykimo_data_unix;
     day._IS = is_.getText().toString();
     day._I = i_.getText().toString();
     day.salies_id = saliu_sarasas.get(salis_nr)._id;
     if (tonos.getText().toString().length() > 0) {
      // A decimal comma is accepted, e.g. "2,5" is stored as 2.5; blank fields store 0.
      day.tonos = Double.parseDouble(tonos.getText().toString().replace(",", "."));
     } else {
      day.tonos = 0;
     }
     if (km_.getText().toString().length() > 0) {
      day.km = Integer.parseInt(km_.getText().toString().replace(",", "."));
     } else {
      day.km = 0;
     }
     if (spidometro_km.getText().toString().length() > 0) {
      day.spidometro_km = Integer.parseInt(spidometro_km.getText().toString());
     } else {
      day.spidometro_km = 0;
     }

     // A typed positive number wins; with no usable last entry the number is 1; otherwise it
     // changes only for an existing entry stored with 0, taking last.eil_nr + 1.
     if (eil_nr.getText().toString().length() > 0 && Integer.parseInt(eil_nr.getText().toString()) > 0) {
      day.eil_nr = Integer.parseInt(eil_nr.getText().toString());
     } else if (last == null || last.eil_nr <= 0) {
      day.eil_nr = 1;
     } else {
      if (Id != 0 && day.eil_nr == 0) {
       day.eil_nr = last.eil_nr + 1;
      }
     }

     // Stored before the JSON is built, so getId returns the id of a newly created row too.
     day.save();

     JSONObject save = new JSONObject();

     try {
      save.put("reiso_nr", day.reiso_nr);
      save.put("Id", day.getId());
      save.put("nr", day.eil_nr);
      save.put("salies_id", day.salies_id);
      save.put("IS", day._IS);
      save.put("I", day._I);
      // Empty dates and zero amounts are left out of the JSON rather than sent as blanks or zeros.
      if (!atvykimo_data_full.equals("")) save.put("atvykimo_data", atvykimo_data_full);
      if (!isvykimo_data_full.equals("")) save.put("isvykimo_data", isvykimo_data_full);
      if (day.tonos > 0) save.put("tonos", day.tonos);
      if (day.km > 0) save.put("km", day.km);
      if (day.spidometro_km > 0) save.put("spidometro_km", day.spidometro_km);

      JSONObject letter = new JSONObject();
      letter.put("marsrutas", save);

      // The entry is wrapped under "marsrutas", and the text is passed through dataFixer.escapeStr
      // before send.struct.
      send.struct(dataFixer.escapeStr(letter.toString()));
     } catch (JSONException e) {
      e.printStackTrace();
     }

     alert.toast(VairuotojoMarsrutas.this, getString(R.string.pakeitimai_issaugoti));

     // The saved form is closed, so saving it again cannot add the day twice.
     Intent intent = new Intent(VairuotojoMarsrutas.this, VairuotojoMarsrutasList.class);
     intent.putExtra("reiso_nr", reiso_nr);
     startActivity(intent);
     finish();
    } else {
     // Shown when km is blank or not a positive number; the label comes from R.string.km_2 without
     // its colon.
     alert.toast(VairuotojoMarsrutas.this, "Ne\u012fvesta '" + getString(R.string.km_2).toString().replace(":", "") + "'");
    }
   }
  });
 }

 /**
  * Shows the toast and returns true when the field holds a negative number (a decimal comma is
  * read as a point). An empty field passes.
  */
 boolean error_print(EditText editText, String pavadinimas) {
  // For example "-0,5" is read as -0.5, below 0, so the toast names the field and true stops the
  // save.
  if (editText.getText().toString().length() > 0
   && Double.parseDouble(editText.getText().toString().replace(",", ".")) < 0) {
   alert.toast(VairuotojoMarsrutas.this, pavadinimas + " " + getText(R.string.negali_buti_neigiamas_skaicius));
   return true;
  }

  return false;
 }
}
