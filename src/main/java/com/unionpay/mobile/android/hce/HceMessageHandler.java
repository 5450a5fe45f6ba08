/*
 * Routes Handler messages by message.what to a shared session, updating its per-package records
 * and trackers and then notifying the session that a package changed. 2001 runs initialisation and
 * then starts the next step, 2002 only notifies, 2003 stores a result bundle, and 2005 and 2006
 * both close a package. Returning false lets the Handler's own handleMessage run after this
 * callback.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.utils.LogUtil;

final class HceMessageHandler
  implements Handler.Callback
{
  final HceSession session;

  HceMessageHandler(HceSession hceSession)
  {
    this.session = hceSession;
  }

  public final boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 2001:
      HceSession.handleInitMessage(this.session);
      this.session.startNext();
      break;
    case 2002:
      {
        // obj must be the package name as a String, or the cast fails.
        String pkgName = (String)message.obj;
        HceSession.notifyPackageUpdated(this.session, pkgName);
        break;
      }
    case 2003:
      {
        Bundle bundle = (Bundle)message.obj;
        if (bundle != null)
        {
          String pkgName = bundle.getString("pkgName");
          boolean success = bundle.getBoolean("success");
          String result = bundle.getString("result");
          String reserved = bundle.getString("reserved");
          LogUtil.debug("hce", "result: " + result);
          PackageRecord packageRecord = this.session.packageRecords.get(pkgName);
          // A result for an unknown package creates its record, so it is still stored and marked
          // loaded.
          if (packageRecord == null)
          {
            packageRecord = new PackageRecord(pkgName);
          }
          // On failure, result and reserved keep their earlier values, but the record is still
          // marked loaded.
          if (success)
          {
            packageRecord.setResult(result);
            packageRecord.setReserved(reserved);
          }
          packageRecord.markLoaded();
          this.session.packageRecords.put(pkgName, packageRecord);
          HceSession.notifyPackageUpdated(this.session, pkgName);
        }
        break;
      }
    case 2005:
    case 2006:
      {
        String pkgName = (String)message.obj;
        // Both maps must already hold pkgName, because markClosed is called on both lookups
        // without a null check.
        PackageRecord packageRecord = this.session.packageRecords.get(pkgName);
        SessionTracker sessionTracker = this.session.sessionTrackers.get(pkgName);
        packageRecord.markClosed();
        this.session.packageRecords.put(pkgName, packageRecord);
        sessionTracker.markClosed();
        this.session.sessionTrackers.put(pkgName, sessionTracker);
        HceSession.notifyPackageUpdated(this.session, pkgName);
        break;
      }
    default:
      break;
    }
    return false;
  }
}
