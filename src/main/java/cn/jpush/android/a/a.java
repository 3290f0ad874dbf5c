/*
 * Implements the JAction callbacks through which this module receives responses, timeouts,
 * broadcast intents, bundles and numbered events. dispatchMessage wraps the payload for commands
 * 3, 10 and 27 in a response object and routes it by that object's command, returning -1 to reject
 * it and otherwise a value taken from the response. dispatchTimeOutMessage sends timeouts for
 * commands 27 and 10 to the same collaborators, keyed by request id. handleMessage splits Bundles
 * from Intents and routes intents by action string. dispatchMessage and onEvent do nothing further
 * when a_2.a(context) is false, and every tag, message, extra key, action name and the version
 * string is read from the static table a.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JResponse;
import cn.jpush.android.a_2;
import cn.jpush.android.service.ServiceInterface;

import java.nio.ByteBuffer;

public class a implements JAction {

  /**
   * Returns -1 when the message is refused and otherwise a value from the response, which for
   * command 3 comes from f.a. For example, paramInt 27 with a response code of 0 reports success
   * through cn.jpush.android.c.f and returns that response's rid.
   */
  @Override
  public long dispatchMessage(Context paramContext, long paramLong, int paramInt, Object paramObject, ByteBuffer paramByteBuffer) {
    cn.jpush.android.d.e.c(a[15], a[47]);


    // This guard runs before any parsing, so a refused context never builds a response object.
    if (!a_2.a(paramContext)) {
      cn.jpush.android.d.e.g(a[15], a[46]);


      return -1L;
    }

    JResponse localJResponse = null;

    // The response class is picked from paramInt, but the routing switch further down uses the
    // response's own getCommand(). The cases here match the set accepted by isSupportedCMD.
    switch (paramInt) {
      case 3:
        localJResponse = new cn.jpush.a.a(paramObject, paramByteBuffer);
        break;

      case 10:
        localJResponse = new cn.jpush.a.c(paramObject, paramByteBuffer);
        break;

      case 27:
        localJResponse = new cn.jpush.a.d(paramObject, paramByteBuffer);
        break;

      default:
        cn.jpush.android.d.e.g(a[43], a[44]);


        localJResponse = null;

        break;

    }

    // When ServiceInterface.c is true, only a cn.jpush.a.a response whose a() equals 20 gets
    // through. Any other cn.jpush.a.a is refused with -1, while other response types still go on
    // to be routed.
    if (ServiceInterface.c(paramContext)) {
      cn.jpush.android.d.e.c(a[15], a[50]);
      if ((localJResponse != null) && (localJResponse instanceof cn.jpush.a.a) && (((cn.jpush.a.a)localJResponse).a() != 20)) {
        return -1L;
      }
    }


    if (localJResponse != null) {
      cn.jpush.android.d.e.d(a[15], new StringBuilder(a[48]).append(localJResponse.toString()).toString());


      // Command 3 returns straight away with the result of f.a, passing a_2.e_2 and the incoming
      // paramLong. The other cases fall through and return the request id.
      switch (localJResponse.getCommand()) {
        case 3:
          return f.a(a_2.e_2, paramLong, localJResponse);

        case 10:
          cn.jpush.android.d.e.g(a[15], a[45]);
          break;

        case 27:
          // A code of 0 takes the two-argument overload. Any other code is passed on as a third
          // argument, so the callee can tell which case it got.
          if (localJResponse.code == 0) {
            cn.jpush.android.c.f.a().a(paramContext, localJResponse.getRid().longValue());
          } else {
            cn.jpush.android.c.f.a().a(paramContext, localJResponse.getRid().longValue(), localJResponse.code);
          }
          break;

        default:
          cn.jpush.android.d.e.g(a[15], a[49] + localJResponse.getCommand());

          break;
      }
    }


    return localJResponse.getRid().longValue();
  }


  /**
   * paramLong2 is the id handed to the timeout handler. Command 27 goes to the same singleton that
   * handles its responses, command 10 goes to d.a(context), and any other command is only logged.
   */
  @Override
  public void dispatchTimeOutMessage(Context paramContext, long paramLong1, long paramLong2, int paramInt) {
    switch (paramInt) {
      case 27:
        cn.jpush.android.c.f.a().b(paramContext, paramLong2);
        break;

      case 10:
        d.a(paramContext).a(paramLong2);
        break;

      default:
        cn.jpush.android.d.e.c(a[15], a[52]);

    }

  }

  /**
   * Returns null for every type string.
   */
  @Override
  public IBinder getBinderByType(String paramString) {
    return null;
  }


  /**
   * The version text is read from slot 41 of the static table.
   */
  @Override
  public String getSdkVersion() {
    return a[41];
  }


  /**
   * Only Bundle and Intent payloads are acted on, and any other non-null object is just logged. A
   * null payload does nothing.
   */
  @Override
  public void handleMessage(Context paramContext, long paramLong, Object paramObject) {
    if (paramObject != null) {
      if ((paramObject instanceof Bundle)) {
        // cn.jpush.android.service.c.a(context) is called before the bundle is read. The bundle is
        // logged before and after the int read on table key 34.
        cn.jpush.android.service.c.a(paramContext);


        Bundle localBundle = (Bundle)paramObject;
        if (localBundle != null) {
          cn.jpush.android.d.e.a(a[9], new StringBuilder(a[23]).append(localBundle.toString()).toString());


          localBundle.getInt(a[34]);


          cn.jpush.android.d.e.a(a[9], new StringBuilder(a[19]).append(localBundle.toString()).toString());
        } else {
          cn.jpush.android.d.e.a(a[9], a[24]);
        }
      } else {
        if ((paramObject instanceof Intent)) {
          // cn.jpush.android.service.b.a() runs for every Intent, before the action is read and
          // whether or not the later guard passes.
          cn.jpush.android.service.b.a();
          Intent localIntent = (Intent)paramObject;
          if (localIntent != null) {
            String str1;
            try {
              str1 = localIntent.getAction();
              cn.jpush.android.d.e.d(a[38], new StringBuilder(a[26]).append(str1).toString());
            } catch (NullPointerException localNullPointerException) {
              cn.jpush.android.d.e.h(a[38], a[4]);
              return;
            }

            Context localContext = paramContext.getApplicationContext();


            // The guard is checked on the application context, not on the context passed in. A
            // null action skips all routing.
            if ((a_2.a(localContext)) && (str1 != null)) {
              // The action branches are tried in order and the first match wins. The exact match
              // on key 7 is tested before the prefix tests on keys 22, 20 and 18, and an action
              // equal to key 40 is ignored.
              if (a[7].equals(str1)) {
                cn.jpush.android.c.g.a().e(paramContext);
              } else {
                if (str1.startsWith(a[22])) {
                  try {
                    // When ServiceInterface.d is true, this whole branch is skipped and only a log
                    // line is written.
                    if (ServiceInterface.d(paramContext)) {
                      cn.jpush.android.d.e.g(a[38], a[8]);

                      return;
                    }

                    int j = localIntent.getIntExtra(a[37], 0);
                    cn.jpush.android.d.e.c(a[38], new StringBuilder(a[25]).append(j).toString());
                    String str2 = localIntent.getStringExtra(a[39]);
                    // The string extra on key 39 is required. When it is null or empty, nothing is
                    // built from the intent.
                    if (TextUtils.isEmpty(str2)) {
                      cn.jpush.android.d.e.h(a[38], a[21]);
                      return;
                    }

                    String str3 = localIntent.getStringExtra(a[6]);
                    String str4 = localIntent.getStringExtra(a[2]);
                    String str5 = localIntent.getStringExtra(a[12]);

                    // e.a builds the data object from the context and the three optional extras.
                    // Note that str4 is passed before str3. On null, only a log line is written.
                    cn.jpush.android.data.a locala = e.a(paramContext, str2, str4, str3, str5);

                    if (locala != null) {
                      // The flag h is set to true before the object is handed back to e.a(context,
                      // object).
                      locala.h = true;
                      e.a(paramContext, locala);
                    } else {
                      cn.jpush.android.d.e.g(a[38], a[31]);
                    }
                  } catch (Exception localException1) {
                    // Any exception in this branch is printed and swallowed, so a bad intent never
                    // reaches the caller.
                    localException1.printStackTrace();
                  }
                } else if (!str1.equals(a[40])) {
                  // The action is matched without regard to case. Processing stops when the
                  // NetworkInfo extra is missing, when its type is 2 or 3, or when the boolean
                  // extra on key 36 is true.
                  if (str1.equalsIgnoreCase(a[33])) {
                    NetworkInfo localNetworkInfo = (NetworkInfo)localIntent.getParcelableExtra(a[29]);
                    if (localNetworkInfo == null) {
                      cn.jpush.android.d.e.g(a[38], a[10]);
                      return;
                    }

                    cn.jpush.android.d.e.c(a[38], new StringBuilder(a[27]).append(localNetworkInfo.toString()).toString());


                    int k = localNetworkInfo.getType();
                    if (2 == k || 3 == k) {
                      cn.jpush.android.d.e.c(a[38], a[14]);

                      return;
                    }

                    boolean bool = localIntent.getBooleanExtra(a[36], false);
                    if (bool) {
                      cn.jpush.android.d.e.c(a[38], a[0]);


                      return;
                    }

                    // Only the state is logged here, with CONNECTED and DISCONNECTED told apart
                    // and any other state written out by name.
                    if (NetworkInfo.State.CONNECTED == localNetworkInfo.getState()) {
                      cn.jpush.android.d.e.c(a[38], a[3]);
                    } else if (NetworkInfo.State.DISCONNECTED == localNetworkInfo.getState()) {
                      cn.jpush.android.d.e.c(a[38], a[28]);
                    } else {
                      cn.jpush.android.d.e.c(a[38], new StringBuilder(a[5]).append(localNetworkInfo.getState()).append(a[1]).toString());
                    }
                  }
                  else if (str1.startsWith(a[20])) {
                    cn.jpush.android.service.b.a(paramContext, localIntent);
                  }
                  else if (str1.startsWith(a[18])) {
                    // The log line calls getExtras() without a null check, and it runs before the
                    // try block that guards the re-broadcast.
                    cn.jpush.android.d.e.e(a[38], new StringBuilder(a[30]).append(localIntent.getExtras().getString(a[11])).toString());


                    try {
                      // The re-broadcast copies all extras under the action from key 13. Its
                      // category is this app's package name, and it requires the permission formed
                      // by the package name plus key 17. Any Throwable is logged.
                      Intent localIntent1 = new Intent(a[13]);
                      localIntent1.putExtras(localIntent.getExtras());
                      localIntent1.addCategory(paramContext.getPackageName());
                      paramContext.sendBroadcast(localIntent1, paramContext.getPackageName() + a[17]);
                    } catch (Throwable localThrowable) {
                      cn.jpush.android.d.e.h(a[38], new StringBuilder(a[35]).append(localThrowable.getMessage()).toString());
                    }
                  }
                }
              }
            }
          } else {
            cn.jpush.android.d.e.h(a[38], a[32]);
          }
        } else {


          cn.jpush.android.d.e.d(a[15], a[16]);
        }
      }
    }
  }

  /**
   * The command set here matches the response types that dispatchMessage builds.
   */
  @Override
  public boolean isSupportedCMD(int paramInt) {
    switch (paramInt) {
      case 3:
      case 10:
      case 27:
        return true;
    }

    return false;
  }


  /**
   * paramObject is cast to Handler without a check. A caller must pass a Handler, or a
   * ClassCastException is thrown before cn.jpush.android.service.c is reached.
   */
  @Override
  public void onActionRun(Context paramContext, long paramLong, Bundle paramBundle, Object paramObject) {
    cn.jpush.android.d.e.d(a[15], a[42]);


    cn.jpush.android.service.c.a(paramContext).a(paramBundle, (Handler)paramObject);
  }

  @Override
  public void onEvent(Context paramContext, long paramLong, int paramInt) {
    // When the guard fails, the event is logged and dropped.
    if (!a_2.a(paramContext)) {
      cn.jpush.android.d.e.g(a[15], a[51]);


      return;
    }

    // Event 19 goes to cn.jpush.android.service.c and event 0 does nothing. Event 1 calls
    // a(context) and then d(applicationContext) on cn.jpush.android.c.g, in that order. Any other
    // event number is ignored.
    switch (paramInt) {
      case 19:
        cn.jpush.android.service.c.a(paramContext).a();
        break;
      case 0:
        break;
      case 1:
        cn.jpush.android.c.g.a().a(paramContext);
        cn.jpush.android.c.g.a().d(paramContext.getApplicationContext());
    }
  }


  /**
   * Holds 53 strings, filled once in the static initializer below and only read by the methods
   * above. Each use picks an entry by its fixed index.
   */
  private static final String[] a;


  static
  {
    // The array has 53 slots, indices 0 to 52, and the initializer writes each slot exactly once.
    String[] arrayOfString = new String[53];
    String str1 = "";
    // i selects the switch case to run after each decode. Starting at -1 makes the first pass take
    // the default branch, which fills slot 0.
    int i = -1;
    int j = 0;
    decode:
    for (;;) {
      // Each pass decodes the current str1 into a new char array, so the source text itself is
      // left unchanged.
      char[] arrayOfChar = str1.toCharArray();
      // each character is XOR-ed with a repeating five-value key
      for (int k = 0; k < arrayOfChar.length; k++) {
        // The key index is k % 5, so characters 0, 5, 10 and so on share one key value. For
        // example, character 7 uses the case 2 key.
        int i1 = arrayOfChar[k];
        switch (k % 5) {
          case 0:
            arrayOfChar[k] = ((char)(i1 ^ 0x24));
            break;
          case 1:
            arrayOfChar[k] = ((char)(i1 ^ 0x2C));
            break;
          case 2:
            arrayOfChar[k] = ((char)(i1 ^ 0x3E));
            break;
          case 3:
            arrayOfChar[k] = ((char)(i1 ^ 0x28));
            break;
          default:
            arrayOfChar[k] = ((char)(i1 ^ 0x63));
            break;
        }
      }
      // Interning makes equal decoded strings share one instance.
      String str2 = new String(arrayOfChar).intern();
      // Each case stores the decoded text in slot j, then sets i to the next case and j to the
      // next slot. For example, case 0 writes slot 1, then sets i to 1 and j to 2.
      switch (i) {
        // The first pass runs with i at -1, stores slot 0, and then moves to case 0 with j at 1.
        default:
            arrayOfString[j] = str2;
            str1 = "";
            i = 0;
            j = 1;
            break;
        case 0:
            arrayOfString[j] = str2;
            str1 = "";
            i = 1;
            j = 2;
            break;
        case 1:
            arrayOfString[j] = str2;
            str1 = "";
            i = 2;
            j = 3;
            break;
        case 2:
            arrayOfString[j] = str2;
            str1 = "";
            i = 3;
            j = 4;
            break;
        case 3:
            arrayOfString[j] = str2;
            str1 = "";
            i = 4;
            j = 5;
            break;
        case 4:
            arrayOfString[j] = str2;
            str1 = "";
            i = 5;
            j = 6;
            break;
        case 5:
            arrayOfString[j] = str2;
            str1 = "";
            i = 6;
            j = 7;
            break;
        case 6:
            arrayOfString[j] = str2;
            str1 = "";
            i = 7;
            j = 8;
            break;
        case 7:
            arrayOfString[j] = str2;
            str1 = "";
            i = 8;
            j = 9;
            break;
        case 8:
            arrayOfString[j] = str2;
            str1 = "";
            i = 9;
            j = 10;
            break;
        case 9:
            arrayOfString[j] = str2;
            str1 = "";
            i = 10;
            j = 11;
            break;
        case 10:
            arrayOfString[j] = str2;
            str1 = "";
            i = 11;
            j = 12;
            break;
        case 11:
            arrayOfString[j] = str2;
            str1 = "";
            i = 12;
            j = 13;
            break;
        case 12:
            arrayOfString[j] = str2;
            str1 = "";
            i = 13;
            j = 14;
            break;
        case 13:
            arrayOfString[j] = str2;
            str1 = "";
            i = 14;
            j = 15;
            break;
        case 14:
            arrayOfString[j] = str2;
            str1 = "";
            i = 15;
            j = 16;
            break;
        case 15:
            arrayOfString[j] = str2;
            str1 = "";
            i = 16;
            j = 17;
            break;
        case 16:
            arrayOfString[j] = str2;
            str1 = "";
            i = 17;
            j = 18;
            break;
        case 17:
            arrayOfString[j] = str2;
            str1 = "";
            i = 18;
            j = 19;
            break;
        case 18:
            arrayOfString[j] = str2;
            str1 = "";
            i = 19;
            j = 20;
            break;
        case 19:
            arrayOfString[j] = str2;
            str1 = "";
            i = 20;
            j = 21;
            break;
        case 20:
            arrayOfString[j] = str2;
            str1 = "";
            i = 21;
            j = 22;
            break;
        case 21:
            arrayOfString[j] = str2;
            str1 = "";
            i = 22;
            j = 23;
            break;
        case 22:
            arrayOfString[j] = str2;
            str1 = "";
            i = 23;
            j = 24;
            break;
        case 23:
            arrayOfString[j] = str2;
            str1 = "";
            i = 24;
            j = 25;
            break;
        case 24:
            arrayOfString[j] = str2;
            str1 = "";
            i = 25;
            j = 26;
            break;
        case 25:
            arrayOfString[j] = str2;
            str1 = "";
            i = 26;
            j = 27;
            break;
        case 26:
            arrayOfString[j] = str2;
            str1 = "";
            i = 27;
            j = 28;
            break;
        case 27:
            arrayOfString[j] = str2;
            str1 = "";
            i = 28;
            j = 29;
            break;
        case 28:
            arrayOfString[j] = str2;
            str1 = "";
            i = 29;
            j = 30;
            break;
        case 29:
            arrayOfString[j] = str2;
            str1 = "";
            i = 30;
            j = 31;
            break;
        case 30:
            arrayOfString[j] = str2;
            str1 = "";
            i = 31;
            j = 32;
            break;
        case 31:
            arrayOfString[j] = str2;
            str1 = "";
            i = 32;
            j = 33;
            break;
        case 32:
            arrayOfString[j] = str2;
            str1 = "";
            i = 33;
            j = 34;
            break;
        case 33:
            arrayOfString[j] = str2;
            str1 = "";
            i = 34;
            j = 35;
            break;
        case 34:
            arrayOfString[j] = str2;
            str1 = "";
            i = 35;
            j = 36;
            break;
        case 35:
            arrayOfString[j] = str2;
            str1 = "";
            i = 36;
            j = 37;
            break;
        case 36:
            arrayOfString[j] = str2;
            str1 = "";
            i = 37;
            j = 38;
            break;
        case 37:
            arrayOfString[j] = str2;
            str1 = "";
            i = 38;
            j = 39;
            break;
        case 38:
            arrayOfString[j] = str2;
            str1 = "";
            i = 39;
            j = 40;
            break;
        case 39:
            arrayOfString[j] = str2;
            str1 = "";
            i = 40;
            j = 41;
            break;
        case 40:
            arrayOfString[j] = str2;
            str1 = "";
            i = 41;
            j = 42;
            break;
        case 41:
            arrayOfString[j] = str2;
            str1 = "";
            i = 42;
            j = 43;
            break;
        case 42:
            arrayOfString[j] = str2;
            str1 = "";
            i = 43;
            j = 44;
            break;
        case 43:
            arrayOfString[j] = str2;
            str1 = "";
            i = 44;
            j = 45;
            break;
        case 44:
            arrayOfString[j] = str2;
            str1 = "";
            i = 45;
            j = 46;
            break;
        case 45:
            arrayOfString[j] = str2;
            str1 = "";
            i = 46;
            j = 47;
            break;
        case 46:
            arrayOfString[j] = str2;
            str1 = "";
            i = 47;
            j = 48;
            break;
        case 47:
            arrayOfString[j] = str2;
            str1 = "";
            i = 48;
            j = 49;
            break;
        case 48:
            arrayOfString[j] = str2;
            str1 = "";
            i = 49;
            j = 50;
            break;
        case 49:
            arrayOfString[j] = str2;
            str1 = "";
            i = 50;
            j = 51;
            break;
        case 50:
            arrayOfString[j] = str2;
            str1 = "";
            i = 51;
            j = 52;
            break;
        // Case 51 runs with j at 52, stores the last slot, and leaves the labeled loop. Without
        // this exit, the loop would never end.
        case 51:
            arrayOfString[j] = str2;
            break decode;
      }
    }
    // The table is published only after all 53 slots are filled, so no method can read a slot that
    // has not been set.
    a = arrayOfString;
  }
}
