/*
 * Stand-in for the platform's collection of data entity objects (entry rows, batches): a list.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
