/*
 * Observer adapter that unpacks a NetAction argument into its integer state and passes it to
 * notifyNetworkChange. A null argument is reported as -1.
 */
package com.nordavik.Library.callback;

import java.util.Observable;
import java.util.Observer;

public abstract class NetworkObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // A non-null argument that is not a NetAction throws ClassCastException here.
        NetAction netAction = (NetAction) arg;
        int netState = -1;
        if (null != netAction) {
            netState = netAction.getType();
        }
        notifyNetworkChange(netState);
    }

    /** @param netState -1：断网，0：数据网，1：WIFI网*/
    public abstract void notifyNetworkChange(int netState);

    public static class NetAction {
        private int type;

        public NetAction(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
