/*
 * Drives a screen's status strip and navigation buttons. The full constructor attaches click
 * targets and sets the upgrades view once. It also registers periodic checks that switch indicator
 * views between VISIBLE and GONE: socket connection through only_one_handler2, unsent photos
 * through only_one_handler3, and trackingService's route flag through
 * perskaiciuoti_ar_masina_ant_marsruto. Each helper keeps only the latest event in a static field,
 * so a newly built instance takes over the polling for its own views. Every switch is bracketed by
 * events.changed(true) and changed(false), and the button setters return this for chaining.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import lt.meldavik.fotokameraapp.Receivers.only_one_handler2;
import lt.meldavik.fotokameraapp.Receivers.only_one_handler3;
import lt.meldavik.fotokameraapp.Receivers.perskaiciuoti_ar_masina_ant_marsruto;
import lt.meldavik.fotokameraapp.Receivers.trackingService;
import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.photoIsSended;
import lt.meldavik.fotokameraapp.db.thisUserData;
import lt.meldavik.fotokameraapp.map.GMapsActivity;
import lt.meldavik.fotokameraapp.network.SocketService;
import lt.meldavik.fotokameraapp.smallClass.HowTo;
import lt.meldavik.fotokameraapp.smallClass.SoftKeyboard;

public class topLinearLayout {
    /**
     * View handles passed in by the owning screen; the periodic checks toggle them between VISIBLE
     * and GONE.
     */
    LinearLayout internetas;
    LinearLayout updeitai;
    LinearLayout masinaNuklydoNuoMarsruto;
    LinearLayout yra_neisiustu_foto;
    Context context;
    Activity activity;

    /**
     * Each loader below runs its check once synchronously while events is still null, so the first
     * visibility switch after construction never reaches a listener set later through Events.
     */
    public topLinearLayout(Context context, Activity activity, LinearLayout internetas, LinearLayout updeitai, LinearLayout masinaNuklydoNuoMarsruto, LinearLayout yra_neisiustu_foto) {
        this.context = context;
        this.activity = activity;
        this.internetas = internetas;
        this.updeitai = updeitai;
        this.masinaNuklydoNuoMarsruto = masinaNuklydoNuoMarsruto;
        this.yra_neisiustu_foto = yra_neisiustu_foto;

        SocketService.AlarmCont(context);
        yra_neisiustu_foto_f();
        internetas_loader();
        updeitai_loader();
        // false takes the branch that installs the route click handler and the 20 s check, rather
        // than just hiding the view.
        patikrintiArTaskasAntMarsruto(false);
    }

    /*
    Rodyti internetu ikona jei dar neprisijungta prie interneto
     */

    public topLinearLayout(Context context, LinearLayout internetas) {
        // Only context and internetas are set here; activity and the other views stay null, so
        // this form drives just the connection indicator.
        this.context = context;
        this.internetas = internetas;
        internetas_loader();
    }

    /**
     * Each button opens its screen with a fresh Intent from context; the camera button passes 0
     * for both objekto_tipas and objekto_id.
     */
    public topLinearLayout topMenu(Button zinuciuBtn, Button camera_activity, Button routeBtn, Button trackingBtn) {

        zinuciuBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShowMessage.class));
            }
        });
        camera_activity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Open activity
                Intent open_camera = new Intent(context, CameraActivity.class);
                open_camera.putExtra("objekto_tipas", 0);
                open_camera.putExtra("objekto_id", 0);
                context.startActivity(open_camera);
            }
        });
        routeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Open activity
                context.startActivity(new Intent(context, ActivityRoute.class));
            }
        });
        trackingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.startActivity(new Intent(context, VairuotojoKelionesLapasListas.class));
            }
        });

        // HowTo receives activity, which is null when the two-argument constructor was used.
        HowTo howTo = new HowTo(context, activity);
        return this;
    }

    /**
     * Hides the back button while the soft keyboard is shown and restores it when the keyboard
     * hides. The visibility changes are posted through backButton.post rather than made inside the
     * keyboard callback.
     */
    public topLinearLayout bottomBackButton(RelativeLayout myrl, final Button backButton, final Class<?> targetActivity, final String tipas1, final int value1) {

        InputMethodManager im = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        SoftKeyboard softKeyboard = new SoftKeyboard(myrl, im);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {

            @Override
            public void onSoftKeyboardHide() {
                backButton.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSoftKeyboardShow() {
                backButton.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.GONE);
                    }
                });
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a new Intent per click; with tipas1 null the target opens with no extra,
                // otherwise value1 goes in as an int extra.
                Intent intent = new Intent(context, targetActivity);
                if (tipas1 != null) intent.putExtra(tipas1, value1);
                context.startActivity(intent);
            }
        });
        return this;
    }

    /**
     * Same wiring as the int overload, but value1 is put as a long extra, so the target must read
     * it with getLongExtra.
     */
    public topLinearLayout bottomBackButton(RelativeLayout myrl, final Button backButton, final Class<?> targetActivity, final String tipas1, final long value1) {

        InputMethodManager im = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        SoftKeyboard softKeyboard = new SoftKeyboard(myrl, im);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {

            @Override
            public void onSoftKeyboardHide() {
                backButton.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSoftKeyboardShow() {
                backButton.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.GONE);
                    }
                });
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, targetActivity);
                if (tipas1 != null) intent.putExtra(tipas1, value1);
                context.startActivity(intent);
            }
        });
        return this;
    }

    /**
     * Called with true just before a view's visibility changes and with false right after, and
     * only when the visibility actually switches.
     */
    public interface Events {
        void changed(boolean before);
    }

    Events events;

    /**
     * Sets or replaces the single listener and returns this for chaining.
     */
    public topLinearLayout Events(Events events) {
        this.events = events;
        return this;
    }

    /**
     * The indicator is visible while SocketService.socket_connected is false and gone once it is
     * true; only_one_handler2 re-runs this check every 5 s after the first call.
     */
    protected void internetas_loader() {

        internetas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LoggedInActivity.class));
            }
        });

        only_one_handler2.overrideEvent(new only_one_handler2.event() {
            @Override
            public void exec() {
                if(internetas == null)return;
                if (!SocketService.socket_connected) {
                    // Comparing against the current visibility first means events fire only on an
                    // actual switch, not on every poll.
                    if (internetas.getVisibility() != View.VISIBLE) {
                        if (events != null) events.changed(true);
                        internetas.setVisibility(View.VISIBLE);
                        if (events != null) events.changed(false);
                    }
                } else {
                    if (internetas.getVisibility() != View.GONE) {
                        if (events != null) events.changed(true);
                        internetas.setVisibility(View.GONE);
                        if (events != null) events.changed(false);
                    }
                }

            }
        });
    }

    /*
    rodyti perspėjimo ikona jei dar yra neatsiisstų nuotraukų
     */

    protected void yra_neisiustu_foto_f() {

        yra_neisiustu_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, NeissiustosNuotraukos.class));
            }
        });

        // only_one_handler3 runs this at once, then 3 s after the first registration, then every
        // 10 s.
        only_one_handler3.overrideEvent(new only_one_handler3.event() {
            @Override
            public void exec() {
                // The view is visible while photoIsSended.haveNotSendedImages() reports pending
                // photos, and gone otherwise.
                if (photoIsSended.haveNotSendedImages()) {
                    if (yra_neisiustu_foto.getVisibility() != View.VISIBLE) {
                        if (events != null) events.changed(true);
                        yra_neisiustu_foto.setVisibility(View.VISIBLE);
                        if (events != null) events.changed(false);
                    }
                } else {
                    if (yra_neisiustu_foto.getVisibility() != View.GONE) {
                        if (events != null) events.changed(true);
                        yra_neisiustu_foto.setVisibility(View.GONE);
                        if (events != null) events.changed(false);
                    }
                }
            }
        });
    }

    /*
    Rodyti jei yra updeitu
     */

    protected void updeitai_loader() {
        // Runs only once, at construction. The view is shown and its click handler attached only
        // when the stored user has haveUpgrades equal to 1, and nothing here hides it again.
        thisUserData thisUserData = new thisUserData();
        // getUser's result replaces the fresh instance; a null result means there is no stored
        // user, and the view is left as it is.
        thisUserData = thisUserData.getUser();
        if (thisUserData != null) {
            if (thisUserData.haveUpgrades == 1) {
                updeitai.setVisibility(View.VISIBLE);
                updeitai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, LoggedInActivity.class));
                    }
                });

            }
        }
    }


    /**
     * true only hides the warning view; false attaches the map click handler and registers the
     * periodic check that shows or hides the view.
     */
    public void patikrintiArTaskasAntMarsruto(boolean keistiVisibility) {
        if (keistiVisibility)
            masinaNuklydoNuoMarsruto.setVisibility(View.GONE);
        else {

            masinaNuklydoNuoMarsruto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the map only when there is an actual route, passing its _id as
                    // routeID; otherwise the tap does nothing.
                    mapData marsrutas = new mapData().getActualRoute();
                    if (marsrutas != null) {
                        Intent go = new Intent(context, GMapsActivity.class);
                        go.putExtra("routeID", marsrutas._id);
                        context.startActivity(go);
                    }

                }
            });
            // This check runs at once, again right after, and then every 20 s. It only reads the
            // flag; trackingService's route check is what changes it.
            perskaiciuoti_ar_masina_ant_marsruto.overrideEvent(new perskaiciuoti_ar_masina_ant_marsruto.event() {
                @Override
                public void exec() {


                    // true hides the warning and false shows it; the flag starts true, so the view
                    // stays hidden until a route check reports 1.
                    if (trackingService.ar_gerai_masina_vaziuoja) {
                        if (masinaNuklydoNuoMarsruto.getVisibility() != View.GONE) {
                            if (events != null) events.changed(true);
                            masinaNuklydoNuoMarsruto.setVisibility(View.GONE);
                            if (events != null) events.changed(false);
                        }
                    } else {
                        if (masinaNuklydoNuoMarsruto.getVisibility() != View.VISIBLE) {
                            if (events != null) events.changed(true);
                            masinaNuklydoNuoMarsruto.setVisibility(View.VISIBLE);
                            if (events != null) events.changed(false);
                        }
                    }
                }
            });


        }
    }

}
