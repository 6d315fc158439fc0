package com.dalrirel.fastscrollrecyclerview;

import android.os.Handler;
import android.os.Message;

/**
 * Clears the owner's scrolling flag and redraws, which removes the overlay. It is scheduled from
 * ACTION_UP.
 */
class HideOverlayHandler extends Handler {

  final FastScrollRecyclerView owner;

  HideOverlayHandler(FastScrollRecyclerView owner) {
    this.owner = owner;
  }

  //Hides the overlay shortly after the finger is lifted
  @Override
  public void handleMessage(Message message) {
    super.handleMessage(message);
    owner.scrolling = false;
    owner.invalidate();
  }
}
