/*
 * Stand-in for Play's in-app billing service interface, which no registry serves. The app only
 * binds the service; nothing here reports a purchase, so the app stays unpaid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface
{
    abstract class Stub extends Binder implements IInAppBillingService
    {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /**
         * The service's interface when the binder holds one in this process, else null.
         */
        public static IInAppBillingService asInterface(IBinder obj)
        {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }
    }
}
