/* Stand-in for the Payssion SDK's answer to a paid request (see PayssionActivity); never sent. */
package com.payssion.android.sdk.model;

import java.io.Serializable;

public class PayResponse implements Serializable {
}
