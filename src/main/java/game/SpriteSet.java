package game;

/**
 * A sprite set read from a ".crd" entry: whitespace-separated decimal numbers, in this order.
 * width height; the sheet count, then per sheet its clip count and that many clips (x y w h);
 * the frame count, then per frame its part count, per part (sheet clip x y transform), the hit
 * box (x y w h), 1 or 0 for an attack box and, after 1, the attack box (x y w h); the animation
 * count, then per animation its length and that many frame numbers.
 */
public final class SpriteSet {
    int[] clipCounts;
    SpriteClip[][] clips;
    FrameDef[] frameDefs;
    Animation[] animations;
    int width;
    int height;
    private final byte[] data;
    private int pos;

    public SpriteSet(final byte[] data) {
        this.data = data;
        this.width = this.next();
        this.height = this.next();
        this.clipCounts = new int[this.next()];
        this.clips = new SpriteClip[this.clipCounts.length][];
        for (int s = 0; s < this.clips.length; ++s) {
            this.clipCounts[s] = this.next();
            this.clips[s] = new SpriteClip[this.clipCounts[s]];
            for (int c = 0; c < this.clipCounts[s]; ++c) {
                this.clips[s][c] = new SpriteClip();
                this.readBox(this.clips[s][c]);
            }
        }
        this.frameDefs = new FrameDef[this.next()];
        for (int f = 0; f < this.frameDefs.length; ++f) {
            final FrameDef d = this.frameDefs[f] = new FrameDef();
            d.partCount = this.next();
            d.partSheet = new int[d.partCount];
            d.partClip = new int[d.partCount];
            d.partX = new int[d.partCount];
            d.partY = new int[d.partCount];
            d.partTransform = new int[d.partCount];
            for (int p = 0; p < d.partCount; ++p) {
                d.partSheet[p] = this.next();
                d.partClip[p] = this.next();
                d.partX[p] = this.next();
                d.partY[p] = this.next();
                d.partTransform[p] = this.next();
            }
            this.readBox(d.hitBox = new HitBox());
            d.hasAttackBox = this.next() != 0;
            if (d.hasAttackBox) {
                this.readBox(d.attackBox = new HitBox());
            }
        }
        this.animations = new Animation[this.next()];
        for (int a = 0; a < this.animations.length; ++a) {
            final Animation an = this.animations[a] = new Animation();
            an.size = this.next();
            an.idx = new int[an.size];
            for (int i = 0; i < an.size; ++i) {
                an.idx[i] = this.next();
            }
        }
    }

    private void readBox(final SpriteClip c) {
        c.x = this.next();
        c.y = this.next();
        c.width = this.next();
        c.height = this.next();
    }

    private int next() {
        while (this.data[this.pos] != '-' && (this.data[this.pos] < '0' || this.data[this.pos] > '9')) {
            ++this.pos;
        }
        final boolean negative = this.data[this.pos] == '-';
        if (negative) {
            ++this.pos;
        }
        int v = 0;
        while (this.pos < this.data.length && this.data[this.pos] >= '0' && this.data[this.pos] <= '9') {
            v = v * 10 + this.data[this.pos++] - '0';
        }
        return negative ? -v : v;
    }
}
