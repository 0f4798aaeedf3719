// Stand-in for the device SDK's JSON array element.
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;

public class ArrayElement<T> extends ArrayList<T> {
}
