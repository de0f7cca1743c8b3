/*
 * Applies a snapshot of vehicle and engine state to the Hud. It refreshes the engine and
 * full-light buttons, and when the in-vehicle state changes it hides and stops the radio or
 * resumes it.
 */
package app.hud;

import com.calbetia.roleplay.game.ui.Hud;

public final class HudUpdateTask implements Runnable {
   public final Hud hud;
   public final boolean inVehicle;
   public final boolean engineState;

   public HudUpdateTask(Hud hud, boolean inVehicle, boolean engineState) {
      this.hud = hud;
      this.inVehicle = inVehicle;
      this.engineState = engineState;
   }

   @Override
   public final void run() {
      Hud hud = this.hud;
      boolean inVehicle = this.inVehicle;
      boolean engineState = this.engineState;
      hud.updateEngineButton(inVehicle, engineState);
      hud.updateFullLightButton(inVehicle, engineState);
      // Full beam is forced off unless the player is in a vehicle with the engine on; for example,
      // in a vehicle with the engine off, it is cleared.
      if (!inVehicle || !engineState) {
         hud.setFullBeam(false);
      }

      // Radio work runs only on a change, so repeated runs with the same state leave the radio
      // alone.
      if (inVehicle != hud.playerInVehicle) {
         hud.playerInVehicle = inVehicle;
         if (!inVehicle) {
            hud.hideRadioMenu();
            hud.stopRadio(false);
         } else if (hud.radioEnabled) {
            String url = hud.currentUrl;
            // Resume the radio only when a stream is known and nothing is playing or loading.
            if (url != null && !url.isEmpty() && hud.radioPlayer == null && !hud.radioLoading) {
               hud.startRadio(hud.currentUrl, false);
            }
         }
      }

   }
}
