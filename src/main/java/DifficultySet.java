import java.io.InputStream;

/**
 * Holds one difficulty set: 50 counters read from diff.dat, and three lists that expand some of
 * those counters into ids.
 */
public final class DifficultySet {

    public GameLoop game;
    public int[] counts;
    public byte[] rawData;
    public byte[] groupA;
    public byte[] groupB;
    public byte[] groupC;
    public final byte[] indexMap = new byte[]{15, 16, 17, 18, 19, 20};

    public DifficultySet(final GameLoop g) {
        this.counts = new int[50];
        this.groupA = new byte[20];
        this.groupB = new byte[20];
        this.groupC = new byte[20];
        this.game = g;
    }

    public final boolean hasCount(final int g) {
        if (this.counts[g] > 0) {
            return true;
        }
        return false;
    }

    public final void setCount(final int g, final int n) {
        this.counts[g] = n;
    }

    public final int getCount(final int g) {
        return this.counts[g];
    }

    public final byte getCountByte(final int g) {
        return (byte) this.counts[g];
    }

    private void buildGroups() {
        int cIndex = 0;
        for (int k = 0; k < 20; ++k) {
            this.groupA[k] = 0;
            this.groupB[k] = 0;
            this.groupC[k] = 0;
        }
        for (int type = 0; type < 6; ++type) {
            // Each list entry stands for 5 counted units, so a count of 12 adds 2 entries and a
            // count of 4 adds none. Each list has 20 slots, so the quotients feeding one list must
            // total at most 20.
            for (int n = 0; n < this.getCount(this.indexMap[type]) / 5; ++n) {
                this.groupC[cIndex++] = (byte)type;
            }
        }
        int aIndex = 0;
        int bIndex = 0;
        int base = 29;
        int kinds = 5;
        // Screen size class 2 reads four counters starting at 25 instead of five starting at 29.
        if (this.game.screenSizeClass == 2) {
            base = 25;
            kinds = 4;
        }
        for (int kind = 0; kind < kinds; ++kind) {
            for (int n = 0; n < this.counts[base + kind] / 5; ++n) {
                // groupA and groupB ids start at 1, so 0 marks an unused slot after clearing.
                // groupC ids start at 0.
                this.groupB[bIndex++] = (byte)(kind + 1);
            }
        }
        for (int kind = 0; kind < 3; ++kind) {
            for (int n = 0; n < this.counts[kind + 22] / 5; ++n) {
                this.groupA[aIndex++] = (byte)(kind + 1);
            }
        }
    }

    public final void loadSet(final int g) {
        this.rawData = new byte[200];
        try {
            InputStream stream = this.getClass().getResourceAsStream("diff.dat");
            // Each set is a 200-byte record of 50 four-byte ints, so set 3 starts at byte 600 and
            // counter k sits at byte 4k of the record.
            long offset = 200 * g;
            stream.skip(offset);
            stream.read(this.rawData, 0, 200);
            stream.close();
            for (int k = 0; k < 50; ++k) {
                this.counts[k] = GameLoop.readInt(this.rawData, k << 2);
            }
            this.rawData = null;
            System.gc();
            this.buildGroups();
        } catch (Exception e) {
            System.out.println("load diff error");
            return;
        }
    }
}
