/*
 * Simulates a game host on UDP. Each "ctmame" key packet or "ctname" name packet adds its sender
 * to an insertion-ordered queue, and the first client in that queue is the active one. Waiting
 * clients get "ctbusy" replies that estimate their wait in frames. A run loop, paced at
 * framesPerSecond, drains pending packets and then calls tick. Tick advances the attract, game,
 * initials-entry or game-over mode from the active client's keys. It draws the screen as a
 * 1024-byte vector RAM display list and sends it with a frame counter and the echoed ping. During
 * a game, the RAM and the key byte of every frame are appended to the dump file opened at game
 * start.
 */
package stubs;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;

import de.cynolix.Text;
import de.torrino.asteroid.FrameInfo;
import de.torrino.asteroid.analysis.FileFormat;

/**
 * A plain stand-in for the game server (an Asteroids arcade emulator that isn't available here).
 * It follows ../shared/HOST.md: UDP port 1979 on localhost, 60 frames a second, every frame
 * computed from the keys the active client sent, and a c't version 2 dump file of each game.
 */
public class GameServer {

    private static final int PORT = 1979;

    private static final int KEY_HYPERSPACE = 1;
    private static final int KEY_FIRE = 2;
    private static final int KEY_THRUST = 4;
    private static final int KEY_RIGHT = 8;
    private static final int KEY_LEFT = 16;
    private static final int KEY_START = 32;

    private static final int GAME_FRAMES = 18000;
    private static final int ENTRY_FRAMES = 1800;
    private static final int GAME_OVER_FRAMES = 120;
    private static final int IDLE_SECONDS = 10;

    private static final int MAX_SHIP_BULLETS = 4;
    private static final int MAX_BULLET_LIFE = 72;
    private static final int SHIP_RADIUS = 12;
    private static final int SHIP_EXPLOSION_FRAMES = 60;
    private static final int RESPAWN_FRAMES = 90;
    private static final int EXPLOSION_FRAMES = 24;
    private static final int WAVE_PAUSE_FRAMES = 60;

    private static final int[] ASTEROID_SHAPES = { 0x8F3, 0x8FF, 0x90D, 0x91A };
    private static final int[] EXPLOSION_TYPES = { 0x880, 0x896, 0x8B5, 0x8D0 };
    private static final int SAUCER = 0x929;
    private static final int SHIP_ICON = 0xA6D;

    // Indexed by asteroid size: 0 large, 1 medium, 2 small.
    private static final int[] ASTEROID_SCALES = { 0, 15, 14 };
    private static final int[] ASTEROID_RADII = { 32, 16, 8 };
    private static final int[] ASTEROID_SCORES = { 20, 50, 100 };
    private static final double[] ASTEROID_SPEEDS = { 1.5, 2.25, 3 };

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
    private static final int[] CHARACTERS = new int[128];

    static {
        for (int address = 0; address < Text.map.length; address++) {
            if (Text.map[address] != null) CHARACTERS[Text.map[address].charAt(0)] = address;
        }
    }

    private enum Mode { ATTRACT, GAME, ENTRY, GAME_OVER }

    private static class Client {
        final InetSocketAddress address;
        byte[] name;
        int keys;
        int previousKeys;
        int ping;
        long lastPacket;

        Client(InetSocketAddress address) {
            this.address = address;
        }
    }

    private static class Body {
        double x, y, vx, vy;

        Body(double x, double y, double vx, double vy) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
        }

        void move() {
            x = wrapX(x + vx);
            y = wrapY(y + vy);
        }

        int drawX() {
            return (int) x;
        }

        int drawY() {
            return (int) y;
        }

        boolean touches(Body other, int distance) {
            double dx = torus(other.x - x, 1024);
            double dy = torus(other.y - y, 768);
            return dx * dx + dy * dy < distance * distance;
        }
    }

    private static class Asteroid extends Body {
        final int size;
        final int shape;

        Asteroid(double x, double y, double vx, double vy, int size, int shape) {
            super(x, y, vx, vy);
            this.size = size;
            this.shape = shape;
        }
    }

    private static class Bullet extends Body {
        final int lifetime;
        int shown;

        Bullet(double x, double y, double vx, double vy, int lifetime) {
            super(x, y, vx, vy);
            this.lifetime = lifetime;
        }
    }

    private static class Saucer extends Body {
        final boolean small;
        double travelled;

        Saucer(double x, double y, double vx, boolean small) {
            super(x, y, vx, 0);
            this.small = small;
        }
    }

    private static class Explosion {
        final int x, y, scale;
        int age;

        Explosion(int x, int y, int scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
        }
    }

    private static class Score implements Comparable<Score> {
        final int score;
        final String initials;

        Score(int score, String initials) {
            this.score = score;
            this.initials = initials;
        }

        @Override
        public int compareTo(Score other) {
            return Integer.compare(other.score, score);
        }
    }

    private final Random random;
    private final int startLives;
    private final int framesPerSecond;
    private final File dumpDir;

    private final Map<InetSocketAddress, Client> clients = new LinkedHashMap<>();
    private final List<Score> bestScores = new ArrayList<>();
    private DatagramChannel channel;
    private Thread thread;
    private volatile boolean running;
    private long tick;
    private int frameNumber;
    private Mode mode = Mode.ATTRACT;

    private OutputStream dump;
    private int games;

    // The game in play.
    private int score;
    private int lives;
    private int gameFrame;
    private Body ship;
    private int step;
    private int shipDeadFrames;
    private int shipExplosionX, shipExplosionY;
    private final List<Asteroid> asteroids = new ArrayList<>();
    private final List<Bullet> bullets = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private Saucer saucer;
    private int saucerTimer;
    private int wave;
    private int wavePause;

    // The high score entry and the game over frames.
    private final StringBuilder initials = new StringBuilder();
    private int letter;
    private int entryFrames;
    private int gameOverFrames;

    /**
     * A server whose games use a java.util.Random with the seed; dump files go into dumpDir.
     */
    public GameServer(long seed, int lives, int framesPerSecond, File dumpDir) {
        this.random = new Random(seed);
        this.startLives = lives;
        this.framesPerSecond = framesPerSecond;
        this.dumpDir = dumpDir;
    }

    /**
     * Binds UDP port 1979 on the loopback address and runs the frames on a daemon thread.
     */
    public void start() {
        try {
            channel = DatagramChannel.open();
            channel.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            channel.configureBlocking(false);
        } catch (IOException e) {
            try {
                channel.close();
            } catch (IOException ignored) {
                // the bind's exception is the one to report
            }
            throw new UncheckedIOException(e);
        }
        running = true;
        thread = new Thread(this::run, "GameServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the frames, closes an open dump file and frees the port.
     */
    public void close() {
        running = false;
        try {
            if (thread != null) thread.join(5000);
            if (channel != null) channel.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : new Random().nextLong();
        GameServer server = new GameServer(seed, 3, 60, new File("."));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        server.thread.join();
    }

    private void run() {
        long period = 1_000_000_000L / framesPerSecond;
        long next = System.nanoTime();
        while (running) {
            try {
                receive();
                tick();
            } catch (IOException e) {
                // a failed packet costs one frame, not the server
                if (running) System.err.println("GameServer: " + e);
            }
            // When late, the next frame still waits half a period so the client can answer.
            next = Math.max(next + period, System.nanoTime() + period / 2);
            long wait;
            while (running && (wait = next - System.nanoTime()) > 0) LockSupport.parkNanos(wait);
        }
        closeDump();
    }

    // ---- packets ----

    private void receive() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(1500);
        SocketAddress from;
        while ((from = channel.receive(buffer)) != null) {
            buffer.flip();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            buffer.clear();
            handle((InetSocketAddress) from, data);
        }
    }

    private void handle(InetSocketAddress from, byte[] data) throws IOException {
        boolean keyPacket = data.length >= 8 && startsWith(data, "ctmame");
        boolean namePacket = startsWith(data, "ctname");
        if (!keyPacket && !namePacket) return;
        Client client = clients.computeIfAbsent(from, Client::new);
        client.lastPacket = tick;
        if (keyPacket) {
            client.keys = data[FileFormat.KEY_MASK_INDEX] & 0xFF;
            client.ping = data[FileFormat.KEY_PING_INDEX] & 0xFF;
        } else {
            int length = Math.min(data.length - 6, 32);
            client.name = new byte[length];
            System.arraycopy(data, 6, client.name, 0, length);
        }
        if (client != activeClient()) sendBusy(client);
    }

    private void sendBusy(Client client) throws IOException {
        long wait = remainingTurn() + (placeInQueue(client) - 1L) * (GAME_FRAMES + GAME_OVER_FRAMES);
        wait = Math.min(wait, 0xFFFF);
        byte[] busy = { 'c', 't', 'b', 'u', 's', 'y', (byte) wait, (byte) (wait >> 8) };
        channel.send(ByteBuffer.wrap(busy), client.address);
    }

    private static boolean startsWith(byte[] data, String intro) {
        if (data.length < intro.length()) return false;
        for (int i = 0; i < intro.length(); i++) {
            if (data[i] != intro.charAt(i)) return false;
        }
        return true;
    }

    private Client activeClient() {
        return clients.isEmpty() ? null : clients.values().iterator().next();
    }

    /** 0 for the active client, 1 for the first waiting one and so on. */
    private int placeInQueue(Client client) {
        int place = 0;
        for (Client c : clients.values()) {
            if (c == client) return place;
            place++;
        }
        return -1;
    }

    /** The frames the active client's turn may still take. */
    private int remainingTurn() {
        switch (mode) {
            case GAME:
                return GAME_FRAMES - gameFrame + GAME_OVER_FRAMES;
            case ENTRY:
                return ENTRY_FRAMES - entryFrames + GAME_OVER_FRAMES;
            case GAME_OVER:
                return gameOverFrames;
            default:
                return GAME_FRAMES + GAME_OVER_FRAMES;
        }
    }

    /** Drops the active client when it sent nothing for a while outside a game. */
    private void dropIdleClient() {
        Client active = activeClient();
        if (active == null || mode != Mode.ATTRACT) return;
        if (tick - active.lastPacket > (long) IDLE_SECONDS * framesPerSecond) {
            clients.remove(active.address);
            activate();
        }
    }

    /** A client getting its turn counts as heard from now. */
    private void activate() {
        Client next = activeClient();
        if (next != null) next.lastPacket = tick;
    }

    // ---- frames ----

    private void tick() throws IOException {
        tick++;
        dropIdleClient();
        if (mode == Mode.GAME_OVER && gameOverFrames-- <= 0) endTurn();
        Client client = activeClient();
        if (client == null) return;
        int keys = client.keys;
        int pressed = keys & ~client.previousKeys;
        client.previousKeys = keys;

        switch (mode) {
            case ATTRACT:
                if ((keys & KEY_START) != 0) startGame(client);
                break;
            case GAME:
                stepGame(keys, pressed);
                break;
            case ENTRY:
                stepEntry(keys, pressed);
                break;
            default:
                break;
        }

        DisplayList list = new DisplayList();
        list.text(100, 876, String.format("%5d", score % 100000));
        switch (mode) {
            case ATTRACT:
                list.text(420, 700, "PUSH START");
                for (int i = 0; i < bestScores.size(); i++) {
                    Score best = bestScores.get(i);
                    list.text(350, 620 - 40 * i, String.format("%2d %5d %s", i + 1, best.score % 100000, best.initials));
                }
                break;
            case GAME:
                drawGame(list);
                break;
            case ENTRY:
                list.text(200, 700, "YOUR SCORE IS ONE OF THE TEN BEST");
                list.text(250, 640, "PLEASE ENTER YOUR INITIALS");
                list.text(400, 400, initials.toString() + LETTERS.charAt(letter));
                break;
            case GAME_OVER:
                list.text(420, 600, "GAME OVER");
                break;
        }
        byte[] ram = list.toBytes();

        byte[] packet = new byte[1026];
        System.arraycopy(ram, 0, packet, 0, 1024);
        packet[1024] = (byte) frameNumber;
        packet[1025] = (byte) client.ping;
        channel.send(ByteBuffer.wrap(packet), client.address);
        frameNumber = (frameNumber + 1) & 0xFF;

        if (dump != null) {
            try {
                dump.write(ram);
                dump.write(keys);
            } catch (IOException e) {
                System.err.println("Dump file: " + e);
                closeDump();
            }
        }
    }

    /** Ends the active client's turn; with others waiting it goes to the end of the queue. */
    private void endTurn() throws IOException {
        closeDump();
        mode = Mode.ATTRACT;
        if (clients.size() > 1) {
            Client last = clients.remove(activeClient().address);
            clients.put(last.address, last);
            activate();
            sendBusy(last);
        }
    }

    // ---- the game ----

    private void startGame(Client client) {
        mode = Mode.GAME;
        score = 0;
        lives = startLives;
        gameFrame = 0;
        ship = new Body(512, 512, 0, 0);
        step = 0;
        shipDeadFrames = 0;
        asteroids.clear();
        bullets.clear();
        explosions.clear();
        saucer = null;
        saucerTimer = 600 + random.nextInt(900);
        wave = 0;
        wavePause = 0;
        newWave();
        openDump(client);
    }

    private void stepGame(int keys, int pressed) {
        gameFrame++;

        // Bullets: one fired in the last frame shows now at its start, later ones move.
        for (Iterator<Bullet> it = bullets.iterator(); it.hasNext();) {
            Bullet bullet = it.next();
            if (bullet.shown == bullet.lifetime) {
                it.remove();
                continue;
            }
            if (bullet.shown > 0) bullet.move();
            bullet.shown++;
        }

        if (ship != null) steerShip(keys, pressed);
        for (Asteroid asteroid : asteroids) asteroid.move();
        moveSaucer();
        for (Iterator<Explosion> it = explosions.iterator(); it.hasNext();) {
            if (++it.next().age >= EXPLOSION_FRAMES) it.remove();
        }
        hitTargets();
        if (ship != null) hitShip();

        if (ship == null) {
            shipDeadFrames++;
            if (lives > 0 && shipDeadFrames >= RESPAWN_FRAMES && centreIsClear()) {
                ship = new Body(512, 512, 0, 0);
                step = 0;
            }
        }
        if (asteroids.isEmpty() && ++wavePause >= WAVE_PAUSE_FRAMES) newWave();

        boolean noShipLeft = ship == null && lives == 0 && shipDeadFrames >= SHIP_EXPLOSION_FRAMES;
        if (noShipLeft || gameFrame >= GAME_FRAMES) endGame();
    }

    private void steerShip(int keys, int pressed) {
        // Rotation comes first, so a bullet fired in the same frame takes the new step.
        if ((keys & KEY_LEFT) != 0) step = (step + 1) & 0xFF;
        if ((keys & KEY_RIGHT) != 0) step = (step - 1) & 0xFF;
        FrameInfo.Direction direction = FrameInfo.SHOOTING_DIRECTIONS[step];
        if ((pressed & KEY_HYPERSPACE) != 0) {
            ship = new Body(random.nextInt(1024), 128 + random.nextInt(768), 0, 0);
        }
        if ((keys & KEY_THRUST) != 0) {
            Point heading = direction.getShipDirection();
            ship.vx += heading.x / 1536.0 * 0.1;
            ship.vy += heading.y / 1536.0 * 0.1;
        }
        ship.vx *= 0.99;
        ship.vy *= 0.99;
        ship.move();
        if ((pressed & KEY_FIRE) != 0 && bullets.size() < MAX_SHIP_BULLETS) {
            // The bullet shows in the next frame; its lifetime follows de.cynolix.Tests.
            int shownFrame = (frameNumber + 1) & 0xFF;
            int lifetime = MAX_BULLET_LIFE - ((shownFrame + 3) & 3);
            Point2D displacement = direction.getDisplacement();
            Point2D velocity = direction.getBulletVelocity();
            bullets.add(new Bullet(wrapX(ship.drawX() + displacement.getX()), wrapY(ship.drawY() + displacement.getY()),
                    velocity.getX(), velocity.getY(), lifetime));
        }
    }

    /**
     * The saucer here only drifts across the screen and never shoots, unlike in the emulated
     * arcade game, where saucers fire at the ship.
     */
    private void moveSaucer() {
        if (saucer == null) {
            if (--saucerTimer <= 0) {
                boolean small = score >= 10000 || random.nextInt(4) == 0;
                boolean fromLeft = random.nextBoolean();
                double speed = small ? 2.5 : 2;
                saucer = new Saucer(fromLeft ? 0 : 1023, 128 + random.nextInt(768), fromLeft ? speed : -speed, small);
            }
            return;
        }
        if (gameFrame % 60 == 0) saucer.vy = (random.nextInt(3) - 1) * 1.5;
        saucer.move();
        saucer.travelled += Math.abs(saucer.vx);
        if (saucer.travelled >= 1023) removeSaucer();
    }

    private void removeSaucer() {
        saucer = null;
        saucerTimer = 600 + random.nextInt(900);
    }

    private void hitTargets() {
        for (Iterator<Bullet> it = bullets.iterator(); it.hasNext();) {
            Bullet bullet = it.next();
            if (bullet.shown == 0) continue;
            boolean hit = false;
            for (Asteroid asteroid : asteroids) {
                if (bullet.touches(asteroid, ASTEROID_RADII[asteroid.size])) {
                    // Points here never add a ship, so lives only decrease, while the emulated
                    // arcade game grants extra ships as the score passes set thresholds.
                    score += ASTEROID_SCORES[asteroid.size];
                    breakUp(asteroid);
                    hit = true;
                    break;
                }
            }
            if (!hit && saucer != null && bullet.touches(saucer, saucer.small ? 8 : 16)) {
                score += saucer.small ? 1000 : 200;
                explosions.add(new Explosion(saucer.drawX(), saucer.drawY(), saucer.small ? 14 : 15));
                removeSaucer();
                hit = true;
            }
            if (hit) it.remove();
        }
    }

    private void hitShip() {
        for (Asteroid asteroid : asteroids) {
            if (ship.touches(asteroid, ASTEROID_RADII[asteroid.size] + SHIP_RADIUS)) {
                breakUp(asteroid);
                loseShip();
                return;
            }
        }
        if (saucer != null && ship.touches(saucer, (saucer.small ? 8 : 16) + SHIP_RADIUS)) {
            explosions.add(new Explosion(saucer.drawX(), saucer.drawY(), saucer.small ? 14 : 15));
            removeSaucer();
            loseShip();
        }
    }

    private void loseShip() {
        shipExplosionX = ship.drawX();
        shipExplosionY = ship.drawY();
        ship = null;
        shipDeadFrames = 0;
        lives--;
    }

    private void breakUp(Asteroid asteroid) {
        asteroids.remove(asteroid);
        explosions.add(new Explosion(asteroid.drawX(), asteroid.drawY(), ASTEROID_SCALES[asteroid.size]));
        if (asteroid.size < 2) {
            for (int i = 0; i < 2; i++) asteroids.add(newAsteroid(asteroid.x, asteroid.y, asteroid.size + 1));
        }
    }

    private Asteroid newAsteroid(double x, double y, int size) {
        double angle = random.nextDouble() * 2 * Math.PI;
        double speed = ASTEROID_SPEEDS[size] * (0.4 + 0.6 * random.nextDouble());
        return new Asteroid(x, y, speed * Math.cos(angle), speed * Math.sin(angle), size, random.nextInt(4));
    }

    private void newWave() {
        int count = Math.min(4 + 2 * wave, 11);
        for (int i = 0; i < count; i++) {
            // Along the left or the bottom edge, away from the ship at the centre.
            boolean left = random.nextBoolean();
            double x = left ? 0 : random.nextInt(1024);
            double y = left ? 128 + random.nextInt(768) : 128;
            asteroids.add(newAsteroid(x, y, 0));
        }
        wave++;
        wavePause = 0;
    }

    private boolean centreIsClear() {
        Body centre = new Body(512, 512, 0, 0);
        for (Asteroid asteroid : asteroids) {
            if (centre.touches(asteroid, ASTEROID_RADII[asteroid.size] + 100)) return false;
        }
        return saucer == null || !centre.touches(saucer, 100);
    }

    private void endGame() {
        ship = null;
        bullets.clear();
        if (bestScores.size() < 10 || score > bestScores.get(bestScores.size() - 1).score) {
            mode = Mode.ENTRY;
            initials.setLength(0);
            letter = 0;
            entryFrames = 0;
        } else {
            System.out.println("Game over: score " + score);
            gameOver();
        }
    }

    private void stepEntry(int keys, int pressed) {
        entryFrames++;
        if ((keys & KEY_LEFT) != 0) letter = (letter + 1) % LETTERS.length();
        if ((keys & KEY_RIGHT) != 0) letter = (letter + LETTERS.length() - 1) % LETTERS.length();
        if ((pressed & KEY_HYPERSPACE) != 0) {
            initials.append(LETTERS.charAt(letter));
            letter = 0;
        }
        if (initials.length() < 3 && entryFrames < ENTRY_FRAMES) return;
        while (initials.length() < 3) initials.append(' ');
        bestScores.add(new Score(score, initials.toString()));
        bestScores.sort(null);
        if (bestScores.size() > 10) bestScores.remove(10);
        System.out.println("Game over: score " + score + ", initials " + initials);
        gameOver();
    }

    private void gameOver() {
        mode = Mode.GAME_OVER;
        gameOverFrames = GAME_OVER_FRAMES;
    }

    private void drawGame(DisplayList list) {
        list.lives(160, 852, lives);
        for (Asteroid asteroid : asteroids) {
            list.object(asteroid.drawX(), asteroid.drawY(), ASTEROID_SCALES[asteroid.size], ASTEROID_SHAPES[asteroid.shape]);
        }
        if (saucer != null) list.object(saucer.drawX(), saucer.drawY(), saucer.small ? 14 : 15, SAUCER);
        if (ship != null) {
            list.ship(ship.drawX(), ship.drawY(), FrameInfo.SHOOTING_DIRECTIONS[step].getShipDirection());
        } else if (shipDeadFrames < SHIP_EXPLOSION_FRAMES) {
            list.shipExplosion(shipExplosionX, shipExplosionY, shipDeadFrames);
        }
        for (Bullet bullet : bullets) {
            if (bullet.shown > 0) list.bullet(bullet.drawX(), bullet.drawY());
        }
        for (Explosion explosion : explosions) {
            int type = explosion.age * EXPLOSION_TYPES.length / EXPLOSION_FRAMES;
            list.object(explosion.x, explosion.y, explosion.scale, EXPLOSION_TYPES[type]);
        }
    }

    // ---- the dump file ----

    private void openDump(Client client) {
        games++;
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        File file = new File(dumpDir, "game-" + time + "-" + games + ".dump");
        try {
            dump = new BufferedOutputStream(new FileOutputStream(file));
            dump.write(FileFormat.CT_INTRO_PREFIX);
            dump.write(FileFormat.CT_INTRO_POSTFIX_2);
            int port = client.address.getPort();
            dump.write(port);
            dump.write(port >> 8);
            byte[] ip = client.address.getAddress().getAddress();
            dump.write(ip.length == 4 ? ip : new byte[4]);
            dump.write(new byte[8]);
            byte[] name = new byte[32];
            if (client.name != null) System.arraycopy(client.name, 0, name, 0, client.name.length);
            dump.write(name);
        } catch (IOException e) {
            System.err.println("Dump file " + file + ": " + e);
            closeDump();
        }
    }

    private void closeDump() {
        if (dump == null) return;
        try {
            dump.close();
        } catch (IOException e) {
            System.err.println("Dump file: " + e);
        }
        dump = null;
    }

    // ---- geometry ----

    private static double wrapX(double x) {
        x %= 1024;
        return x < 0 ? x + 1024 : x;
    }

    private static double wrapY(double y) {
        y = (y - 128) % 768;
        return (y < 0 ? y + 768 : y) + 128;
    }

    /** The shortest difference on a ring of the given length. */
    private static double torus(double d, int length) {
        d %= length;
        if (d >= length / 2.0) d -= length;
        if (d < -length / 2.0) d += length;
        return d;
    }

    /**
     * A vector RAM display list: word 0 a jump, the list from word 1, ended by HALT; whatever
     * doesn't fit in the 512 words is left out.
     */
    private static class DisplayList {
        private final int[] words = new int[512];
        private int size = 1;

        DisplayList() {
            words[0] = 0xE001;
        }

        private boolean fits(int count) {
            return size + count <= words.length - 1;
        }

        private void labs(int x, int y, int scale) {
            words[size++] = 0xA000 | y;
            words[size++] = (scale << 12) | x;
        }

        private void jsrl(int address) {
            words[size++] = 0xC000 | address;
        }

        private void vctr(int opcode, int dx, int dy, int z) {
            words[size++] = (opcode << 12) | (dy < 0 ? 0x400 : 0) | Math.min(Math.abs(dy), 0x3FF);
            words[size++] = (z << 12) | (dx < 0 ? 0x400 : 0) | Math.min(Math.abs(dx), 0x3FF);
        }

        /** A text; the letter O is drawn with the digit 0. */
        void text(int x, int y, String text) {
            if (!fits(2 + text.length())) return;
            labs(x, y, 1);
            for (char c : text.toCharArray()) {
                if (c == 'O') c = '0';
                int address = c < CHARACTERS.length ? CHARACTERS[c] : 0;
                jsrl(address != 0 ? address : CHARACTERS[' ']);
            }
        }

        void object(int x, int y, int scale, int address) {
            if (!fits(3)) return;
            labs(x, y, scale);
            jsrl(address);
        }

        void lives(int x, int y, int count) {
            if (count <= 0 || !fits(3)) return;
            labs(x, y, 0);
            for (int i = 0; i < count && fits(1); i++) jsrl(SHIP_ICON);
        }

        void bullet(int x, int y) {
            if (!fits(4)) return;
            labs(x, y, 0);
            vctr(7, 0, 0, 15);
        }

        /** Two vectors whose difference is the ship's direction, none of their parts 0. */
        void ship(int x, int y, Point direction) {
            if (!fits(6)) return;
            int dx1 = (int) Math.round(direction.x / 2.0);
            int dx2 = dx1 - direction.x;
            while (dx1 == 0 || dx2 == 0) {
                dx1++;
                dx2++;
            }
            int dy1 = (int) Math.round(direction.y / 2.0);
            int dy2 = dy1 - direction.y;
            while (dy1 == 0 || dy2 == 0) {
                dy1++;
                dy2++;
            }
            labs(x, y, 0);
            vctr(6, dx1, dy1, 12);
            vctr(6, dx2, dy2, 12);
        }

        /** Six pieces flying apart and fading: a dark vector to each piece's start, then the piece. */
        void shipExplosion(int x, int y, int age) {
            if (!fits(2 + 6 * 4)) return;
            labs(x, y, 0);
            int z = Math.max(1, 11 - age * 11 / SHIP_EXPLOSION_FRAMES);
            int beamX = 0;
            int beamY = 0;
            for (int i = 0; i < 6; i++) {
                double angle = Math.PI / 3 * i + 0.3;
                double distance = 4 + age * 0.8;
                int startX = (int) Math.round(Math.cos(angle) * distance);
                int startY = (int) Math.round(Math.sin(angle) * distance);
                int endX = startX + (int) Math.round(Math.cos(angle + 1.2) * 10);
                int endY = startY + (int) Math.round(Math.sin(angle + 1.2) * 10);
                vctr(9, startX - beamX, startY - beamY, 0);
                vctr(9, endX - startX, endY - startY, z);
                beamX = endX;
                beamY = endY;
            }
        }

        byte[] toBytes() {
            words[size] = 0xB000;
            byte[] ram = new byte[1024];
            for (int i = 0; i < words.length; i++) {
                ram[2 * i] = (byte) words[i];
                ram[2 * i + 1] = (byte) (words[i] >> 8);
            }
            return ram;
        }
    }
}
