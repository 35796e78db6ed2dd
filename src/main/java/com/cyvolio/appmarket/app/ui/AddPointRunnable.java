/*
 * Delayed task from setPoints that writes one fixed points value into the owner's counter text
 * when run.
 */
package com.cyvolio.appmarket.app.ui;

class AddPointRunnable implements Runnable {

    final AccelerateAnimation owner;

    AddPointRunnable(AccelerateAnimation owner) {
        this.owner = owner;
    }

    private int points;

    @Override
    public void run() {
        owner.setPointsText(String.valueOf(points));
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
