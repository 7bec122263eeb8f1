/*
 * Contract for a player control overlay with MediaController-style calls, driving a
 * MediaPlayerControl.
 */
package app.ui.player;

import android.view.View;
import android.widget.MediaController;

public interface MediaControls {
  void setMediaPlayer(MediaController.MediaPlayerControl player);

  void setAnchorView(View view);

  void setEnabled(boolean enabled);

  void show(int timeout);

  void show();

  void hide();

  boolean isShowing();
}
