/*
 * Shows the form for one cash expense of a trip, where the driver can create, edit, delete and
 * step between records. onCreate reads the trip extras, wires the shared top and bottom bars and
 * calls redraw. redraw fills the three spinners, loads the record or clears the form, and wires
 * the VAT watchers, the navigation buttons and the save button. The watchers keep the three amount
 * fields consistent and share the skaiciuojama flag so they do not trigger each other. On save,
 * the record is written through vairuotojo_islaidos_grynais, sent as JSON through send.struct, and
 * the list screen for the trip is opened.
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
import lt.meldavik.fotokameraapp.db.settings;
import lt.meldavik.fotokameraapp.db.sync.islaidu_tipai;
import lt.meldavik.fotokameraapp.db.sync.salys;
import lt.meldavik.fotokameraapp.db.sync.valiuta;
import lt.meldavik.fotokameraapp.db.vairuotojo_islaidos_grynais;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;
import lt.meldavik.fotokameraapp.smallClass.dateTime;

import org.json.JSONException;
import org.json.JSONObject;

public class VairuotojoIslaidosGrynais extends AppCompatActivity
{

	/**
	 * Form widgets, looked up once in onCreate; redraw and the save listener read and write them.
	 */
	Spinner islaidu_pavadinimas;
	Spinner salis_spin;
	Spinner valiuta_spin;
	EditText kvito_data;
	EditText kvito_laikas;
	EditText kiekis_litr;
	EditText tm_skaic_i_priekaba;
	EditText pvm_suma;
	EditText suma_be_pvm;
	EditText suma_su_pvm;
	/**
	 * Rows behind each spinner, in the order they were shown; spinner position minus one indexes
	 * these lists.
	 */
	List<islaidu_tipai> islaidu_sarasas;
	List<salys> saliu_sarasas;
	List<valiuta> valiutu_sarasas;
	/**
	 * Scratch holders reused by islaidos, salys and valiuta; each call replaces them, so they only
	 * describe the spinner filled last.
	 */
	List<Map<String, String>> list;
	Map<String, String> map;
	/**
	 * Trip sheet row id; it is only set when the intent also carries reiso_nr.
	 */
	long k_lapas_Id = 0;
	int reiso_nr;
	/**
	 * Ids behind the "senas" and "naujas" buttons; they are kept as fields because the click
	 * listeners read them after redraw has returned.
	 */
	long id_senas;
	long id_naujas;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_islaidos_grynais);
		Intent intent = getIntent();
		long Id = 0;

		// k_lapas_Id is only read when reiso_nr is present, so an intent with only k_lapas_Id
		// leaves it at 0.
		if(intent.hasExtra("reiso_nr"))
		{
			reiso_nr = intent.getIntExtra("reiso_nr", 0);
			k_lapas_Id = intent.getLongExtra("k_lapas_Id", 0);
		}
		if(intent.hasExtra("Id"))
		{
			Id = intent.getLongExtra("Id", 0);
		}

		// Without a trip number, the VairuotojoKelionesLapasListas screen is started; the setup
		// below still runs in this activity.
		if(reiso_nr==0)
		{
			startActivity(new Intent(this, VairuotojoKelionesLapasListas.class));
		}

		// Wires the status banners, the top menu buttons and a back button that opens
		// VairuotojoIslaidosGrynaisList with k_lapas_Id, unlike delete and save, which pass
		// reiso_nr.
		new topLinearLayout(this, this,
				(LinearLayout) findViewById(R.id.neraInternetoLayout),
				(LinearLayout) findViewById(R.id.yraAtnaujinimaiLayout),
				(LinearLayout) findViewById(R.id.nuklydoteNuoMarsrutoLayout),
				(LinearLayout) findViewById(R.id.yra_neisiustu_fotoLayout))
				.topMenu((Button) findViewById(R.id.returnChat),
						(Button) findViewById(R.id.returnPhotos),
						(Button) findViewById(R.id.openRoutes),
						(Button) findViewById(R.id.trips))
				.bottomBackButton((RelativeLayout) findViewById(R.id.main_layout),
						(Button) findViewById(R.id.go_back_button),
						VairuotojoIslaidosGrynaisList.class, "k_lapas_Id", k_lapas_Id);

		kvito_data = (EditText) findViewById(R.id.kvito_data);
		kvito_laikas = (EditText) findViewById(R.id.kvito_laikas);
		islaidu_pavadinimas = (Spinner) findViewById(R.id.spinner_islaidu_pavadinimas);
		salis_spin = (Spinner) findViewById(R.id.spinner_salis);
		valiuta_spin = (Spinner) findViewById(R.id.spinner_valiuta);
		kiekis_litr = (EditText) findViewById(R.id.kiekis_litr);
		tm_skaic_i_priekaba = (EditText) findViewById(R.id.tm_skaic_i_priekaba);
		suma_su_pvm = (EditText) findViewById(R.id.suma_su_pvm);
		suma_be_pvm = (EditText) findViewById(R.id.suma_be_pvm);
		pvm_suma = (EditText) findViewById(R.id.pvm_suma);

		// Only non-tablet layouts get the extra top padding.
		if(!getResources().getBoolean(R.bool.isTablet))
		{
			findViewById(R.id.margin_top_px).setPadding(0, 26, 0, 0);
		}

		settings.setIslaidosGrynais(false);

		// An Id of 0 means there was no "Id" extra, and redraw then shows an empty form for a new
		// expense.
		redraw(Id);
	}

	/**
	 * Draws the form for one record id, or an empty form when the id is not positive; the
	 * navigation buttons call it again with another id, reusing the same activity.
	 */
	void redraw(final long islaidosGrynaisId)
	{

		// Delete is offered only for an existing record, and only after the yes/no dialog is
		// confirmed.
		if(islaidosGrynaisId > 0)
		{
			findViewById(R.id.DELETE).setVisibility(View.VISIBLE);
			findViewById(R.id.DELETE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					alert.dialogas_taip_ne(VairuotojoIslaidosGrynais.this, getString(R.string.trinti_islaidas_grynais), new alert.yes_no_interf()
					{
						@Override
						public void yes()
						{
							// After deleting, the user returns to the list of the same trip, and the
							// form of the deleted record is closed.
							vairuotojo_islaidos_grynais.deleteById(islaidosGrynaisId);
							Intent intent = new Intent(VairuotojoIslaidosGrynais.this, VairuotojoIslaidosGrynaisList.class);
							intent.putExtra("reiso_nr", reiso_nr);
							startActivity(intent);
							finish();
						}

						@Override
						public void no()
						{
						}
					});
				}
			});
		}
		else
		{
			findViewById(R.id.DELETE).setVisibility(View.GONE);
		}
		// All three watchers share skaiciuojama: each sets it before writing to another amount
		// field, so that field's watcher skips its own recalculation instead of starting a chain.
		suma_su_pvm.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				// The text turns red when it contains a minus sign and dark grey otherwise.
				if(suma_su_pvm.getText().toString().replace("-", "").equals(suma_su_pvm.getText().toString()))
				{
					suma_su_pvm.setTextColor(Color.parseColor("#222222"));
				}
				else
				{
					suma_su_pvm.setTextColor(Color.parseColor("#ce181e"));
				}
				// For example, with suma_be_pvm holding 10 and 12,50 typed here, pvm_suma becomes
				// 2.50 and the pvm_suma watcher returns at once because the flag is set.
				if(!skaiciuojama && !suma_su_pvm.getText().toString().equals("") && !suma_be_pvm.getText().toString().equals(""))
				{
					skaiciuojama = true;
					suma_su_be_pvm();
					skaiciuojama = false;
				}
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});
		suma_be_pvm.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				// The flag is set before the colour check so that the writes below do not re-enter
				// the other watchers.
				if(!skaiciuojama)
				{
					skaiciuojama = true;
					if(suma_be_pvm.getText().toString().replace("-", "").equals(suma_be_pvm.getText().toString()))
					{
						suma_be_pvm.setTextColor(Color.parseColor("#222222"));
					}
					else
					{
						suma_be_pvm.setTextColor(Color.parseColor("#ce181e"));
					}
					// With the total filled, editing the net amount recomputes the VAT amount as
					// the total minus the net.
					if(!suma_su_pvm.getText().toString().equals("") && !suma_be_pvm.getText().toString().equals(""))
					{
						suma_su_be_pvm();
					}
					else if(!suma_su_pvm.getText().toString().equals("") && !pvm_suma.getText().toString().equals("") && suma_su_pvm
							.getText().toString().equals(""))
					{
						suma_be_pvm();
					}
					// Clearing the net amount also clears the VAT amount, mirroring the pvm_suma
					// watcher below.
					if(suma_be_pvm.getText().toString().equals("") && !pvm_suma.getText().toString().equals(""))
					{
						pvm_suma.setText("");
					}
					skaiciuojama = false;
				}
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});
		// Editing the VAT amount recomputes the net amount from the total; clearing it clears the
		// net amount.
		pvm_suma.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
				if(!skaiciuojama)
				{
					skaiciuojama = true;
					if(pvm_suma.getText().toString().replace("-", "").equals(pvm_suma.getText().toString()))
					{
						pvm_suma.setTextColor(Color.parseColor("#222222"));
					}
					else
					{
						pvm_suma.setTextColor(Color.parseColor("#ce181e"));
					}
					if(!suma_su_pvm.getText().toString().equals("") && !pvm_suma.getText().toString().equals(""))
					{
						suma_be_pvm();
					}
					if(!suma_be_pvm.getText().toString().equals("") && pvm_suma.getText().toString().equals(""))
					{
						suma_be_pvm.setText("");
					}
					skaiciuojama = false;
				}
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});

		// The header shows the trip's own id when it was typed by hand, otherwise the trip name;
		// tablets add a separator and the screen title.
		keliones_lapas keli = keliones_lapas.getByRowId(k_lapas_Id);
		if(keli != null)
		{
			if(keli.ivede_savo_id != null && !keli.ivede_savo_id.equals(""))
			{
				((TextView) findViewById(R.id.islaidosGrynaisTitle)).setText(keli.ivede_savo_id + " (Įvesta ranka) (Sukurta vairuotojo)" + (getResources()
						.getBoolean(R.bool.isTablet) ? " • " + getString(R.string.islaidosGrynais) : ""));
			}
			else
			{
				((TextView) findViewById(R.id.islaidosGrynaisTitle)).setText(keli.reiso_pavadinimas + (getResources().getBoolean(R.bool.isTablet) ? " • " + getString(R.string.islaidosGrynais) : ""));
			}
			((TextView) findViewById(R.id.masina)).setText(keli.vilkiko_nr);
			// Any "false" text is stripped from the driver value before it is shown.
			if(keli.vairuotojas != null)
			{
				((TextView) findViewById(R.id.vairuotojas)).setText(keli.vairuotojas.replace("false", ""));
			}
			else
			{
				((TextView) findViewById(R.id.vairuotojas)).setText("");
			}
		}

		// Date and time are set through picker dialogs from alert when their fields are tapped.
		kvito_data.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				alert.getDateDialog(VairuotojoIslaidosGrynais.this, kvito_data, null);
			}
		});
		kvito_laikas.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				alert.getTimeDialog(VairuotojoIslaidosGrynais.this, kvito_laikas);
			}
		});

		//spinnerius sugeneruojam pirmiausia
		islaidos();
		salys();
		valiuta();

		// The spinners must already have adapters, because the setSelection calls below pick
		// positions in them; when no record is found, the else branch clears the form.
		vairuotojo_islaidos_grynais islaidos = vairuotojo_islaidos_grynais.getById(islaidosGrynaisId);
		if(islaidos != null)
		{
			if(islaidos.ivedimo_data>946684800)
			{
				kvito_data.setText(new dataFixer().unixToOnlyDate(islaidos.kvito_data));
				kvito_laikas.setText(new dataFixer().unixToOnlyTime(islaidos.kvito_data));
			}
			// The positions come from getNr on each lookup table; position 0 is the "nothing
			// selected" entry added by islaidos, salys and valiuta.
			islaidu_pavadinimas.setSelection(islaidu_tipai.getNr(islaidos.islaidu_id));
			salis_spin.setSelection(salys.getNr(islaidos.salies_id));
			valiuta_spin.setSelection(valiuta.getNr(islaidos.valiutos_id));

			// Quantities and amounts of 0 or less are shown as blank fields, except suma_su_pvm,
			// which is always formatted to two decimals.
			if(islaidos.kiekis_viso > 0)
			{
				kiekis_litr.setText(String.format("%.1f", islaidos.kiekis_viso));
			}
			else
			{
				kiekis_litr.setText("");
			}
			if(islaidos.kiekis_i_priekaba > 0)
			{
				tm_skaic_i_priekaba.setText(String.format("%.1f", islaidos.kiekis_i_priekaba));
			}
			else
			{
				tm_skaic_i_priekaba.setText("");
			}
			// Each setText here fires the amount watchers, so once the total is set, the net and
			// VAT fields can be recomputed from it while they load.
			suma_su_pvm.setText(String.format("%.2f", islaidos.suma_su_pvm_valiuta));
			if(islaidos.suma_be_pvm_valiuta > 0)
			{
				suma_be_pvm.setText(String.format("%.2f", islaidos.suma_be_pvm_valiuta));
			}
			else
			{
				suma_be_pvm.setText("");
			}
			if(islaidos.pvm_suma_valiuta > 0)
			{
				pvm_suma.setText(String.format("%.2f", islaidos.pvm_suma_valiuta));
			}
			else
			{
				pvm_suma.setText("");
			}

			// The "senas" button is enabled only when id_senas is positive, while "naujas" stays
			// enabled for any loaded record.
			id_senas = vairuotojo_islaidos_grynais.maziauUz(islaidosGrynaisId);
			id_naujas = vairuotojo_islaidos_grynais.daugiauUz(islaidosGrynaisId);

			findViewById(R.id.senas).setEnabled(true);
			findViewById(R.id.naujas).setEnabled(true);
			if(id_senas > 0)
			{
				findViewById(R.id.senas).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						redraw(id_senas);
					}
				});
			}
			else
			{
				findViewById(R.id.senas).setEnabled(false);
			}
			findViewById(R.id.naujas).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Moving on remembers the current id as the older one, so if id_naujas is 0
					// the blank form that follows still offers "senas" back to this record.
					id_senas = islaidosGrynaisId;
					redraw(id_naujas);
				}
			});
		}
		else
		{
			// New-record form: the time defaults to 00:00 and each spinner returns to its
			// placeholder.
			kvito_data.setText("");
			kvito_laikas.setText("00:00");
			islaidu_pavadinimas.setSelection(0);
			salis_spin.setSelection(0);
			valiuta_spin.setSelection(0);
			kiekis_litr.setText("");
			tm_skaic_i_priekaba.setText("");
			suma_su_pvm.setText("");
			suma_be_pvm.setText("");
			pvm_suma.setText("");
			// id_senas is only looked up from paskutinis(reiso_nr) when no earlier step set it,
			// which gives the blank form a way back to an existing record.
			if(id_senas == 0)
			{
				id_senas = vairuotojo_islaidos_grynais.paskutinis(reiso_nr);
			}
			findViewById(R.id.senas).setEnabled(false);
			findViewById(R.id.naujas).setEnabled(false);
			if(id_senas > 0)
			{
				findViewById(R.id.senas).setEnabled(true);
				findViewById(R.id.senas).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						redraw(id_senas);
					}
				});
			}
		}

		// A new form always gets the current date from dateTime.getFullDate; a loaded record keeps
		// its date only when the branch above filled it.
		if(kvito_data.getText().toString().equals(""))
		{
			kvito_data.setText(dateTime.getFullDate());
		}

		// The save listener is replaced on every redraw, so it always captures the id of the
		// record now shown.
		save(islaidosGrynaisId);
	}

	/**
	 * Guard shared by the three amount watchers; true while one of them is writing to another
	 * amount field.
	 */
	boolean skaiciuojama = false;

// SU PVM = BE PVM + PVM SUMA

	void suma_su_be_pvm()
	{
		// Minus signs are removed and commas turned into dots before parsing. Example: total
		// "12,50" and net "10" give round(2.5 * 100) = 250, then 250 / 100 = 2.5, written as
		// "2.50"; a negative result is shown in red.
		String suma_su_pvm_str = suma_su_pvm.getText().toString().replace("-", "").replace(",", ".");
		String suma_be_pvm_str = suma_be_pvm.getText().toString().replace("-", "").replace(",", ".");

		if(!suma_su_pvm_str.equals("") && !suma_be_pvm_str.equals(""))
		{
			try
			{
				double p_suma = (Math.round((Double.parseDouble(suma_su_pvm_str) - Double.parseDouble(suma_be_pvm_str)) * 100));
				p_suma = p_suma / 100;
				pvm_suma.setText(String.format("%.2f", p_suma));
				if(p_suma < 0)
				{
					pvm_suma.setTextColor(Color.parseColor("#ce181e"));
				}
				else
				{
					pvm_suma.setTextColor(Color.parseColor("#222222"));
				}
			}
			catch(NumberFormatException e)
			{
				pvm_suma.setText("0");
				pvm_suma.setTextColor(Color.parseColor("#222222"));
			}
		}
		else
		{
			pvm_suma.setText("0");
			pvm_suma.setTextColor(Color.parseColor("#222222"));
		}
	}

	/**
	 * Computes the net amount as the total minus the VAT amount, rounded to cents in the same way;
	 * e.g. 12.10 minus 2.10 gives "10.00", and text that cannot be parsed gives "0".
	 */
	void suma_be_pvm()
	{
		String suma_su_pvm_str = suma_su_pvm.getText().toString().replace("-", "").replace(",", ".");
		String pvm_suma_str = pvm_suma.getText().toString().replace("-", "").replace(",", ".");

		if(!pvm_suma_str.equals("") && !pvm_suma_str.equals(""))
		{
			try
			{
				double p_suma = (Math.round((Double.parseDouble(suma_su_pvm_str) - Double.parseDouble(pvm_suma_str)) * 100));
				p_suma = p_suma / 100;
				suma_be_pvm.setText(String.format("%.2f", p_suma));
				if(p_suma < 0)
				{
					suma_be_pvm.setTextColor(Color.parseColor("#ce181e"));
				}
				else
				{
					suma_be_pvm.setTextColor(Color.parseColor("#222222"));
				}
			}
			catch(NumberFormatException e)
			{
				suma_be_pvm.setText("0");
				suma_be_pvm.setTextColor(Color.parseColor("#222222"));
			}
		}
		else
		{
			suma_be_pvm.setText("0");
			suma_be_pvm.setTextColor(Color.parseColor("#222222"));
		}
	}

	/**
	 * Builds the expense-type spinner with a "nothing selected" entry at position 0, followed by
	 * each type's name in the language from R.string.language.
	 */
	void islaidos()
	{
		islaidu_sarasas = islaidu_tipai.getAll();
		list = new ArrayList<>();
		//spinneriuko pirmas elementas, jeigu nieko nepasirenkam.
		map = new HashMap<>();
		map.put("list_string", getString(R.string.nieko_nepasirinkote));
		list.add(map);
		for(islaidu_tipai islaida : islaidu_sarasas)
		{
			map = new HashMap<>();
			map.put("list_string", islaida.pavadinimas(getString(R.string.language)));
			list.add(map);
		}
		list(list, R.id.spinner_islaidu_pavadinimas);
	}

	/**
	 * Same layout as islaidos: a placeholder first, then the country names in the language from
	 * R.string.language.
	 */
	void salys()
	{
		saliu_sarasas = salys.getAll();
		list = new ArrayList<>();
		//spinneriuko pirmas elementas, jeigu nieko nepasirenkam.
		map = new HashMap<>();
		map.put("list_string", getString(R.string.nieko_nepasirinkote));
		list.add(map);
		for(salys salis : saliu_sarasas)
		{
			map = new HashMap<>();
			map.put("list_string", salis.pavadinimas(getString(R.string.language)));
			list.add(map);
		}
		list(list, R.id.spinner_salis);
	}

	/**
	 * Currency entries use the pavadinimas field directly, with no language choice.
	 */
	void valiuta()
	{
		valiutu_sarasas = valiuta.getAll();
		list = new ArrayList<>();
		//spinneriuko pirmas elementas, jeigu nieko nepasirenkam.
		map = new HashMap<>();
		map.put("list_string", getString(R.string.nieko_nepasirinkote));
		list.add(map);
		for(valiuta viena_valiuta : valiutu_sarasas)
		{
			map = new HashMap<>();
			map.put("list_string", viena_valiuta.pavadinimas);
			list.add(map);
		}
		list(list, R.id.spinner_valiuta);
	}

	/**
	 * Binds each map's "list_string" value to the list_string view of the option layout and sets
	 * the adapter on the spinner with the given id.
	 */
	void list(List<Map<String, String>> listas, int id)
	{
		SimpleAdapter adapter = new SimpleAdapter(this,
				listas,
				R.layout.islaidos_grynais_select_option,
				new String[]{"list_string"},
				new int[]{R.id.list_string});
		Spinner sp = (Spinner) findViewById(id);
		sp.setAdapter(adapter);
	}

	/**
	 * Installs the save handler for the given record id, where 0 means a new record.
	 */
	void save(final long islaidosGrynaisId)
	{
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The receipt date is required; the time may be blank.
				if(!kvito_data.getText().toString().equals(""))
				{
					int kvito_data_int;
					String data = kvito_data.getText().toString();
					String laikas = kvito_laikas.getText().toString();
					String laikas_db;

					// The picker time is given seconds, so "14:30" becomes "14:30:00"; a blank
					// time becomes midnight.
					if(laikas.equals(""))
					{
						laikas_db = "00:00:00";
					}
					else
					{
						laikas_db = laikas+":00";
					}

					dataFixer fix = new dataFixer();
					// The combined text goes through timestampToUnix and is narrowed to int; the
					// text form is kept separately for the JSON message.
					kvito_data_int = (int) fix.timestampToUnix(data+" "+laikas_db);

					String kvito_data_laikas_msg = data+" "+laikas_db;

					// SimpleAdapter returns the position as the item id, so 0 is the placeholder;
					// after the decrement below, position 2 picks index 1 in the matching list.
					int salis = (int) salis_spin.getSelectedItemId();
					int islaidos_id = (int) islaidu_pavadinimas.getSelectedItemId();
					int valiuta_id = (int) valiuta_spin.getSelectedItemId();
					vairuotojo_islaidos_grynais islaida;


					// If any spinner is still on its placeholder, the else branch shows a toast
					// for the first one missing, in the order country, expense type, currency.
					if(salis > 0 && islaidos_id > 0 && valiuta_id > 0)
					{
						salis--;
						islaidos_id--;
						valiuta_id--;

						// The check returns before any record is created, so a missing total
						// leaves the database untouched.
						if(suma_su_pvm.getText().toString().equals(""))
						{
							alert.toast(VairuotojoIslaidosGrynais.this, getString(R.string.neivesta_valiuta_su_pvm));
							return;
						}

						// A new record is stamped with the current epoch seconds and saved once
						// before its fields are filled; an existing one gets atnaujinimo_data
						// instead.
						if(islaidosGrynaisId == 0) {
							islaida = new vairuotojo_islaidos_grynais();
							islaida.ivedimo_data = (int) (System.currentTimeMillis() / 1000);
							islaida.save();
						}
						else
						{
							islaida = new vairuotojo_islaidos_grynais();
							islaida = vairuotojo_islaidos_grynais.getById(islaidosGrynaisId);
							islaida.atnaujinimo_data = (int) (System.currentTimeMillis() / 1000);

						}
						islaida.k_lapas_Id = k_lapas_Id;
						islaida.reiso_nr = reiso_nr;
						islaida.kvito_data = kvito_data_int;
						islaida.islaidu_id = islaidu_sarasas.get(islaidos_id)._id;
						islaida.salies_id = saliu_sarasas.get(salis)._id;
						islaida.valiutos_id = valiutu_sarasas.get(valiuta_id)._id;

						// Blank quantity and amount fields are stored as 0; commas are turned into
						// dots before parsing.
						if(!kiekis_litr.getText().toString().equals(""))
						{
							islaida.kiekis_viso = Double.parseDouble(kiekis_litr.getText().toString().replace(",", "."));
						}
						else
						{
							islaida.kiekis_viso = 0;
						}
						if(!tm_skaic_i_priekaba.getText().toString().equals(""))
						{
							islaida.kiekis_i_priekaba = Double.parseDouble(tm_skaic_i_priekaba.getText().toString().replace(",", "."));
						}
						else
						{
							islaida.kiekis_i_priekaba = 0;
						}
						if(!pvm_suma.getText().toString().equals(""))
						{
							islaida.pvm_suma_valiuta = Double.parseDouble(pvm_suma.getText().toString().replace(",", "."));
						}
						else
						{
							islaida.pvm_suma_valiuta = 0;
						}
						if(!suma_be_pvm.getText().toString().equals(""))
						{
							islaida.suma_be_pvm_valiuta = Double.parseDouble(suma_be_pvm.getText().toString().replace(",", "."));
						}
						else
						{
							islaida.suma_be_pvm_valiuta = 0;
						}
						if(!suma_su_pvm.getText().toString().equals(""))
						{
							islaida.suma_su_pvm_valiuta = Double.parseDouble(suma_su_pvm.getText().toString().replace(",", "."));
						}
						else
						{
							islaida.suma_su_pvm_valiuta = 0;
						}
						// The second save writes the filled-in fields, and the JSON below is built
						// from the same object.
						islaida.save();

						try
						{
							JSONObject islaidos_grynai_json = new JSONObject();
							islaidos_grynai_json.put("reiso_nr", islaida.reiso_nr);
							islaidos_grynai_json.put("kvito_data", kvito_data_laikas_msg);
							islaidos_grynai_json.put("ivedimo_data", islaida.ivedimo_data);
							islaidos_grynai_json.put("islaidu_id", islaida.islaidu_id);
							islaidos_grynai_json.put("salies_id", islaida.salies_id);
							islaidos_grynai_json.put("valiutos_id", islaida.valiutos_id);
							islaidos_grynai_json.put("suma_su_pvm_valiuta", islaida.suma_su_pvm_valiuta);
							islaidos_grynai_json.put("k_lapas_Id", k_lapas_Id);
							// Id is sent only when positive, and the optional values only when
							// above 0, so zero amounts are left out of the message.
							if(islaida.getId()>0) {
								islaidos_grynai_json.put("Id", islaida.getId());
							}
							if(islaida.kiekis_viso>0)
							{
								islaidos_grynai_json.put("kiekis_viso", islaida.kiekis_viso);
							}
							if(islaida.kiekis_i_priekaba>0)
							{
								islaidos_grynai_json.put("kiekis_i_priekaba", islaida.kiekis_i_priekaba);
							}
							if(islaida.pvm_suma_valiuta>0)
							{
								islaidos_grynai_json.put("pvm_suma_valiuta", islaida.pvm_suma_valiuta);
							}
							if(islaida.suma_be_pvm_valiuta>0)
							{
								islaidos_grynai_json.put("suma_be_pvm_valiuta", islaida.suma_be_pvm_valiuta);
							}

							// The payload is wrapped under the "islaidosGrynais" key and escaped
							// with escapeStr before send.struct takes it.
							JSONObject object = new JSONObject();
							object.put("islaidosGrynais", islaidos_grynai_json);

							String struktura = new dataFixer().escapeStr(object.toString());

							send.struct(struktura);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}

						// The saved form is closed, so saving it again cannot add the record twice.
						Intent intent = new Intent(VairuotojoIslaidosGrynais.this, VairuotojoIslaidosGrynaisList.class);
						intent.putExtra("reiso_nr", reiso_nr);
						startActivity(intent);
						finish();

					}
					else
					{
						// Each comparison runs on a value that was not decremented, so 0 still
						// means the placeholder entry is selected.
						if(salis==0)
						{
							alert.toast(VairuotojoIslaidosGrynais.this, getString(R.string.neparinkta_salis));
						}
						else if(islaidos_id==0)
						{
							alert.toast(VairuotojoIslaidosGrynais.this, getString(R.string.neparinktas_islaidu_pavadinimas));
						}
						else if(valiuta_id==0)
						{
							alert.toast(VairuotojoIslaidosGrynais.this, getString(R.string.neparinkta_valiuta));
						}
					}
				}
				else
				{
					alert.toast(VairuotojoIslaidosGrynais.this, getString(R.string.neparinkta_kvito_data));
				}
			}
		});
	}
}
