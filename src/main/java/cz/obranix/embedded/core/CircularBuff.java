package cz.obranix.embedded.core;

import java.security.InvalidParameterException;

/**
 * Simple FIFO circular buffer.
 */
public class CircularBuff {

        public static final int SIZE_8 = 0x07;
        public static final int SIZE_16 = 0x0f;
        public static final int SIZE_32 = 0x1f;
        public static final int SIZE_64 = 0x3f;
        public static final int SIZE_128 = 0x7f;
        public static final int SIZE_256 = 0xff;
        public static final int SIZE_512 = 0x1ff;
        public static final int SIZE_1024 = 0x3ff;

        /**
         * The capacity is a power of two, so "sizeMask & index" wraps an index to the slot range.
         */
        private final int sizeMask;
        public final int capacity;

        private int head;
        private int tail;
        /**
         * head is the next slot to write and tail is the oldest item. When head == tail, this flag
         * tells full from empty.
         */
        private boolean full;
        private Object [] buff;

        /**
         * The buffer size mask must be one of:
         * <ul>
         * 	<li>SIZE_8</li>
         * 	<li>SIZE_16</li>
         * 	<li>SIZE_32</li>
         * 	<li>SIZE_64</li>
         * 	<li>SIZE_128</li>
         * 	<li>SIZE_256</li>
         * 	<li>SIZE_512</li>
         * </ul>
         * 	Otherwise an InvalidParameterException exception will be thrown.
         */
        public CircularBuff(int sizeMask) {
                super();

                switch(sizeMask) {
                        case(SIZE_8):
                        case(SIZE_16):
                        case(SIZE_32):
                        case(SIZE_64):
                        case(SIZE_128):
                        case(SIZE_256):
                        case(SIZE_512):
                                break;

                        default:
                                throw new InvalidParameterException();
                }

                this.sizeMask = sizeMask;
                this.capacity = sizeMask + 1;
                this.buff = new Object[capacity];
        }

        public void clear() {
                head = tail = 0;
                full = false;
                for(int i = 0; i < capacity; i++) buff[i] = null;
        }

        /**
         * arr must hold at least size() elements. Items are copied oldest first, and the count is
         * returned.
         */
        public int copy(Object [] arr) {
                if(isEmpty()) return 0;

                int srcIdx = 0;
                int destIdx = 0;

                if(tail < head) {
                        for(srcIdx = tail; srcIdx < head; srcIdx++, destIdx++)
                                arr[destIdx] = buff[srcIdx];
                }
                else {
                        for(srcIdx = tail; srcIdx < capacity; srcIdx++, destIdx++)
                                arr[destIdx] = buff[srcIdx];
                        for(srcIdx = 0; srcIdx < head; srcIdx++, destIdx++)
                                arr[destIdx] = buff[srcIdx];
                }
                return destIdx;
        }

        /**
         * @return number of empty slots in the circular buff. The function returns 0 if the
         * allocated space is exhausted, in other words it returns 0 when
         * <code>isFull() == true</code>.
         */
        public int free() {
                if(full) return 0;
                // When the data has wrapped, the gap between head and tail is free. For example,
                // capacity 8, head 2, tail 5 gives 3 free slots.
                if(head < tail) return tail - head;
                return capacity - head + tail;
        }

        /**
         * Returns object stored at the given index, index must be in a range of
         * [0, <code>size() - 1</code>]. The value 0 means first object stored in the buff, the value
         * <code>size() - 1</code> last one.
         * 
         * @see #size()
         * @param idx
         *                being an index of the stored object.
         * @return the object stored at the given index.
         * @throws IndexOutOfBoundsException
         *                 in case that the method was called with
         *                 <code>index &lt; 0</code>,
         *                 <code>index &gt;= size()</code>, or
         *                 <code>size() &lt;= 0</code>.
         */
        public Object getAt(int idx) {
                if(0 > idx || size() <= idx)
                        throw new IndexOutOfBoundsException("Size: " + size() + ", index: " + idx + ".");
                // The index counts from the oldest item. For example, capacity 8, tail 6, idx 3
                // gives slot 1.
                return buff[sizeMask & (tail + idx)];
        }

        /**
         * Returns the internal array itself, not a copy.
         */
        public Object[] getRawBuff() {
                return buff;
        }

        public int getRawHead() {
                return head;
        }

        public int getRawTail() {
                return tail;
        }

        public boolean isEmpty() {
                return (head == tail) && !full;
        }

        /**
         * True when the stored data wraps past the end of the array or fills it.
         */
        public boolean isFilled() {
                return full || (head < tail);
        }

        public boolean isFull() {
                return full;
        }

        /** Moves objects stored in the buff into the first positions of the given array */
        public int move(Object[] arr) {
                // Only the indices are reset here. The moved references stay in buff until they
                // are overwritten or clear() runs.
                int size = copy(arr);
                head = tail = 0;
                full = false;
                return size;
        }

        /**
         * Unless the buffer is full, this is the slot that will be written next, not a stored
         * item.
         */
        public Object peekRawHead() {
                return buff[head];
        }

        public Object pop() {
                if(isEmpty()) return null;

                Object obj = buff[tail];
                // The slot is cleared so the buffer no longer holds a reference to the popped
                // object.
                buff[tail] = null;
                tail = sizeMask & (++tail);
                full = false;
                return obj;
        }

        public void push(Object o) {
                // When full, the oldest item is dropped by advancing tail before writing, so the
                // size stays at capacity.
                if(full)
                        tail = sizeMask & (++tail);
                buff[head] = o;
                head = sizeMask & (++head);
                full = (head == tail);
        }

        /**
         * Inserts given object to the given index, 0 means first element in the queue,
         * <tt>size() - 1</tt> last one. When <tt>size() == index</tt>, <tt>push(o)</tt>
         * is called internally and the size increases.
         * 
         * @see			#size()
         */
        public void putAt(int idx, Object o) {
                if(0 > idx || size() < idx)
                        throw new IndexOutOfBoundsException("Size: " + size() + ", index: " + idx + ".");

                // On a full buffer, idx == capacity also goes through push(), which drops the
                // oldest item.
                if(size() == idx) {
                        push(o);
                        return;
                }

                buff[sizeMask & (tail + idx)] = o;
        }

        /**
         * Return actual size of the data stored in the circular buff.
         * 
         * @return size of data stored in the circular buffer
         */
        public int size() {
                if(full) return capacity;
                if(tail <= head) return head - tail;
                return capacity - tail + head;
        }

        /**
         * Copies the raw buffer into the continuous block starting at the head. To obtain an unfilled
         * space you can call <tt>free()</tt>.
         * 
         * @see			#free()
         */
        public int unroll(Object [] dest) {
                int i = 0;
                int destIdx = 0;
                // When the data wraps, the raw slots from head to the end are copied first, then
                // slots 0 to head - 1. dest must hold capacity elements.
                if(isFilled())
                        for(i = head; i < capacity; i++, destIdx++)
                                dest[destIdx] = buff[i];
                for(i = 0; i < head; i++, destIdx++) dest[destIdx] = buff[i];
                return destIdx;
        }
}
