/*
 * Reference-counts an SWT Resource so that several holders can share it and it is disposed only
 * once. Copies share a single one-element int array as their counter, so a change made through one
 * holder is seen by all. The resource is disposed when the count falls to zero through dispose or
 * setResource.
 */
package run;

import org.eclipse.swt.graphics.Resource;

public class SmartResource<T extends Resource> {

    private T resource;
    /**
     * A one-element array so every copy updates the same count by reference.
     */
    private int[] resourceCnt;

    public SmartResource(T ir) {
        resourceCnt = new int[1];
        resourceCnt[0] = 1;
        resource = ir;
    }

    public SmartResource() {
        resourceCnt = new int[1];
        resourceCnt[0] = 0;
        resource = null;
    }

    /**
     * Joins sr's shared counter and raises it, so both holders now own the resource.
     */
    public SmartResource(SmartResource<T> sr) {
        resourceCnt = sr.resourceCnt;
        resourceCnt[0]++;
        resource = sr.resource;
    }

    /**
     * Releases the current resource, then joins sr's counter; for example, if this holder's count
     * is 1 and sr's is 1, this resource is disposed and the shared count becomes 2.
     */
    public void setResource(SmartResource<T> sr) {
        resourceCnt[0]--;
        if (resourceCnt[0] == 0) {
            resource.dispose();
        }
        resourceCnt = null;
        resourceCnt = sr.resourceCnt;
        resourceCnt[0]++;
        resource = sr.resource;
    }

    public T getResource() {
        return resource;
    }

    public void dispose() {
        resourceCnt[0]--;
        if (resourceCnt[0] == 0) {
            resource.dispose();
            resource = null;
        }
    }

    public void incrementRefCnt() {
        resourceCnt[0]++;
    }

    /**
     * Lowers the count without disposing, even when it reaches zero.
     */
    public void decrementRefCnt() {
        resourceCnt[0]--;
    }

    public int showCnt() {
        return resourceCnt[0];
    }

}
