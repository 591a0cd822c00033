package com.caltavia.ttplugins.core.interfaces;

/**
 * Optional hook of a popup module this project does not hold; nothing here creates one.
 */
public interface PopupNotifier {
   void requestPopupAction(Action action, String source);

   enum Action { PAUSE, RESUME }
}
