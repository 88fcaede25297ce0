/*
 * Sets up in-app help for the activity it is built with. It picks tooltips by the activity's class
 * simple name, wires the help button to a settings dialog, and makes some help labels clickable.
 * The constructor runs each step in turn: the screen-size check, closing old tooltips, the dialog,
 * the clickable labels, then the cash-expense tooltips. The context is kept in a static field, so
 * the last HowTo built sets the context that every later tooltip and dialog uses.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.sephiroth.android.library.tooltip.Tooltip;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.db.settings;

public class HowTo
{
    private String ActivityName;
    /**
     * Attempt counter for the delayed search for the list's edit button.
     */
    int repeated = 0;

    private AppCompatActivity activity;
    public static Activity activityA;
    public static Context context;

    public HowTo(Context context, Activity activity)
    {
        this.context = context;
        this.activityA = activity;

        try
        {
            // Only an AppCompatActivity can be set up; any other context logs and returns, leaving
            // this object with no activity or name.
            this.activity = ((AppCompatActivity) context);
        }catch (ClassCastException e)
        {
            e.printStackTrace();
            Log.e("E", "KLAIDA");

            return;
        }

        // The simple class name is the switch key in both tooltip methods, so a renamed activity
        // gets no tooltips.
        ActivityName = context.getClass().getSimpleName();

        // A tablet whose shorter side is under 501 px loses the help button and gets nothing else;
        // a phone loses it too but goes on to the steps below.
        if (context.getResources().getBoolean(R.bool.isTablet))
        {   //**patikrina ar tabletes dydžio ekranas
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int widthPixels = metrics.widthPixels; //**plotis pixeliai
            int heightPixels = metrics.heightPixels; //**aukstsi pixeliai
            int mindl = widthPixels < heightPixels ? widthPixels : heightPixels; //**min dydis ekrano
            if (mindl < 501)
            {
                View help = this.activity.findViewById(R.id.help_button);
                if (help != null) help.setVisibility(View.GONE);
                return;
            }
        } else
        {
            View help = this.activity.findViewById(R.id.help_button);
            if (help != null) help.setVisibility(View.GONE);
        }


        closeAllTooltips();//**uzdarom visus rodomus tooltipus

        createDialogWindow();//**sukuriam dialogini nustetymų langą

        clickDefaultTooltip();

        IslaidosGrynais();

    }

    /**
     * Runs only while the cash-expense setting is on. Cases ending in return show their own hint,
     * ActivityRoute and the listed activities go on to a tablet-only hint on the trips view, and
     * any other activity gets nothing.
     */
    public void IslaidosGrynais()
    {
        if (settings.getIslaidosGrynais())
        {

            switch (ActivityName)
            {
                case "VairuotojoKelionesLapasAct":
                    {
                        alert.tooltip(Tooltip.Gravity.LEFT, context, activity.findViewById(R.id.islaidos_grynais), context.getString(R.string.cia_galima_ivesti_islaidas_grynais));
                    }
                    return;

                case "VairuotojoKelionesLapasListas":
                    {
                        repeated = 0;
                        // A main-looper handler, so the retries run on the UI thread.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // the list is filled later, so retry until its edit button appears
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Checks up to nine times, 200 ms apart, from 200 ms to 1800 ms;
                                // the tenth run only resets the counter and stops.
                                if (repeated == 9)
                                {
                                    repeated = 0;
                                } else
                                {
                                    repeated++;
                                    if (activity.findViewById(R.id.kelionesLapoListas).findViewById(R.id.edit) == null)
                                    {
                                        handler.postDelayed(this, 200);
                                    } else
                                    {
                                        alert.tooltip(Tooltip.Gravity.LEFT, context, activity.findViewById(R.id.kelionesLapoListas).findViewById(R.id.edit), context.getString(R.string.kel_list_suvesti_informacija_));
                                    }
                                }
                            }
                        }, 200);
                    }
                    return;


                case "VairuotojoIslaidosGrynaisList":
                    {
                        alert.tooltip(Tooltip.Gravity.LEFT, context, activity.findViewById(R.id.new_islaidos), context.getString(R.string.ivestkite_nauja_kvita_kl));
                    }
                    return;
                case "ActivityRoute":
                    {
                        alert.tooltip(Tooltip.Gravity.TOP, context, activity.findViewById(R.id.kelionesLapas), context.getString(R.string.spauti_cia_jei_nori_eiti_prie_islaidu_top_linear_layout));
                    }
                    break;

                case "LoggedInActivity":
                case "NeissiustosNuotraukos":
                case "ShowMessage":
                case "CameraActivity":
                case "MenuActivity":
                case "MenuCamera":
                    break;
                default:
                    return;
            }
            // Reached only through the cases that break, and shown only on tablets.
            if (context.getResources().getBoolean(R.bool.isTablet))   alert.tooltip(Tooltip.Gravity.BOTTOM, context, activity.findViewById(R.id.trips), context.getString(R.string.spauti_cia_jei_nori_eiti_prie_islaidu_top_linear_layout));
        }

    }

    /**
     * Only VairuotojoKelionesLapasAct gets clickable help labels, and the extra-km label only when
     * the language resource is lt.
     */
    public void clickDefaultTooltip()
    {

        switch (ActivityName)
        {

            case "VairuotojoKelionesLapasAct":
                {
                    if (context.getString(R.string.language).equals("lt"))
                    {
                        TextView textView = (TextView) activity.findViewById(R.id.keliones_lapas_papildomi_km_help_tooltip);
                        eventClick(textView, context.getString(R.string._tutorial_k_lapas_papildomi_km_full_string));
                    }
                    TextView motovalandos = (TextView) activity.findViewById(R.id.motovalandos_help);
                    eventClick(motovalandos, context.getString(R.string._tutorial_masinos_irenginio_motovalandos));

                    TextView webasto = (TextView) activity.findViewById(R.id.webasto_help);
                    eventClick(webasto, context.getString(R.string._tutorial_iveskite_kiek_paru_buvo_sildyta));
                }
                break;

        }
    }

    /**
     * Styles a help label as an underlined link and shows str in a tooltip on each tap; a missing
     * view is skipped.
     */
    private void eventClick(final TextView v, final String str)
    {
        if (v != null)
        {
            v.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            v.setTextColor(Color.parseColor("#553982"));
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    alert.tooltip2(Tooltip.Gravity.BOTTOM, context, v, str);
                }
            });
        }
    }

    public void closeAllTooltips()
    {
        Tooltip.removeAll(context);
    }

    /**
     * On phones the help icon is shrunk to 60×60 px. Each tap builds a fresh dialog whose checkbox
     * starts from the cash-expense setting.
     */
    private void createDialogWindow()
    {
        View help = activity.findViewById(R.id.help_button);
        if (help != null)
        {
            if (!context.getResources().getBoolean(R.bool.isTablet))
            {
                Drawable droid = context.getResources().getDrawable(R.drawable.help);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first.
                droid.setBounds(0, 0, 60, 60);
                ((Button) help).setCompoundDrawables(null, droid, null, null);
            }
            help.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    final LinearLayout li = (LinearLayout) inflater.inflate(R.layout.help_dialog, null);

                    dialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, final int which)
                        {
                            dialog.dismiss();
                        }
                    }).setView(li);

                    final CheckBox kur_suvesti_islaidas = (CheckBox) li.findViewById(R.id.kur_suvesti_islaidas);

                    if (settings.getIslaidosGrynais())
                    {
                        kur_suvesti_islaidas.setChecked(true);
                    }

                    // Created before the checkbox listener is attached, because that listener
                    // dismisses it.
                    final AlertDialog alertDialog = dialog.create();

                    // A tap saves the new setting at once, clears the shown tooltips, runs
                    // IslaidosGrynais again so the hints follow it, and closes the dialog; the OK
                    // button only closes it.
                    kur_suvesti_islaidas.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            closeAllTooltips();
                            if (kur_suvesti_islaidas.isChecked())
                            {
                                settings.setIslaidosGrynais(true);
                            } else
                            {
                                settings.setIslaidosGrynais(false);
                            }
                            IslaidosGrynais(); //**is naujo parodom
                            alertDialog.dismiss(); // **uzdarom dialogini langa

                        }
                    });

                    alertDialog.show();

                }
            });
        }
    }
}
