package de.zendavex.asteroids;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Simple utility class to start mame, the player and to measure the overall program flow.
 *
 */
public class DknBatchMultiRunner {
	public static void main(String[] args) {
		try {
			DknStatistics statistics = DknStatistics.getInstance();
			// One hundred games run in sequence, all feeding the same statistics singleton.
			for (int i = 0; i < 100; i++) {
				System.out.println(String.format("Running %d started ...", i));
				Process mame = Runtime.getRuntime().exec("C:/Programme/mame/rec/mameaster.exe asteroid -window -skip_gameinfo", null, new File("C:/Programme/mame/rec"));
				// Gives the mame process 2000 ms before the player process is started against it.
				Thread.sleep(2000);
				Process player = Runtime.getRuntime().exec("java -mx1000m -Xincgc -jar C:/Programme/mame/rec/DknAsteroidsPlayer.jar -p DknPlayerStarter");
				BufferedInputStream buffer = new BufferedInputStream(player.getInputStream());
				BufferedReader commandResult = new BufferedReader(new InputStreamReader(buffer));
				String line = null;
				// Reading continues until the game-over line arrives or the output ends; every other
				// line, statistics included, is only echoed.
				do {
					line = commandResult.readLine();
					System.out.println("Output: " + line);
					System.out.flush();
					if (line != null && line.startsWith("Statistics: ")) {
						// split("=")[3] takes the fourth "="-separated field, so a statistics line
						// with fewer than three "=" signs throws and ends the whole batch through
						// the outer catch.
						statistics.addValue(Integer.parseInt(line.split("=")[3]));
					}
				}
				while (line != null && !line.startsWith("New server state: GAME_OVER"));
				Thread.sleep(2000);
				// The player is ended before mame, and waitFor makes each stop before the next
				// round starts two new processes.
				player.destroy();
				player.waitFor();
				mame.destroy();
				mame.waitFor();
				commandResult.close();
				System.out.println(String.format("Running %d ... done", i));
			}
			System.out.println("Overall " + statistics.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
