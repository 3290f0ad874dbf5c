/*
 * Observable whose notifyObservers(Object) marks itself changed first, so every post reaches
 * subscribers. Exceptions from adding or notifying are printed and swallowed, not thrown on.
 */
package com.nordavik.Library.callback;

import java.util.Observable;
import java.util.Observer;

public class NetworkObservable extends Observable {
        @Override
        public void addObserver(Observer observer) {
            try {
                super.addObserver(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyObservers(Object arg) {
            try {
                setChanged();
                super.notifyObservers(arg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
