/*
 * Guards one heap ByteBuffer with an in-use flag and an owner id, so that one caller at a time
 * holds it. acquire and release change the flag under the object's lock, and release succeeds only
 * for the id that acquired the buffer. reset clears the buffer and position under the same lock,
 * while the owner and position accessors take no lock.
 */
package com.ftdi.j2xx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class TransferBuffer {
    // wrap up the buffer with a semaphore, so it can only be used exclusively
    public boolean inUse;
    public int ownerId;
    public int position;
    public ByteBuffer buffer;

    public TransferBuffer(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity);
        setPosition(0);
    }

    /**
     * Hands out the buffer and records ownerId only when it is free; otherwise it returns null and
     * keeps the current owner.
     */
    public ByteBuffer acquire(int ownerId) {
        ByteBuffer buf = null;
        synchronized (this) {
            if (!this.inUse) {
                this.inUse = true;
                this.ownerId = ownerId;
                buf = this.buffer;
            }
        }
        return buf;
    }

    public boolean isInUse() {
        boolean inUse;
        synchronized (this) {
            inUse = this.inUse;
        }
        return inUse;
    }

    public int getOwner() {
        return this.ownerId;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    public int getPosition() {
        return this.position;
    }

    public void reset() {
        synchronized (this) {
            ((Buffer) this.buffer).clear();
            setPosition(0);
        }
    }

    /**
     * Returns false when the buffer is free or is held by another id.
     */
    public boolean release(int ownerId) {
        boolean result = false;
        synchronized (this) {
            if (this.inUse && ownerId == this.ownerId) {
                this.inUse = false;
                result = true;
            }
        }
        return result;
    }

    public void setOwner(int newOwner) {
        this.ownerId = newOwner;
    }

    public void setPosition(int newPosition) {
        this.position = newPosition;
    }
}
