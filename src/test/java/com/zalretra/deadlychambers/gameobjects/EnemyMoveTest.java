/*
 * Tests that warp puts a creep or a boss at a 16.16 fixed-point position, and that a boss standing
 * on the path edge it targets moves on to the next edge, wrapping from the last edge to the first.
 * The boss helper overrides state, animation and deflection with stubs, so only the position and
 * path code runs. Its path is built from flat x,y pairs. Path walking compares the float xf/yf to
 * edge origins, while warp and targetX use the fixed-point ints.
 */
package com.zalretra.deadlychambers.gameobjects;

import static org.junit.Assert.assertEquals;

import com.zalretra.deadlychambers.World;
import com.zalretra.deadlychambers.level.PrimitiveEntity;

import javax.vecmath.Vector3f;

import org.junit.Test;

/**
 * Where bosses and creeps are put and where a boss walks next. Positions are 16.16 fixed point.
 */
public class EnemyMoveTest {

    /**
     * Builds a boss whose path edges sit at the given x,y pairs with z 0, so a path of n edges
     * takes 2n floats.
     */
    private static EnemyBoss boss(float... pathXY) {
        EnemyBoss boss = new EnemyBoss(1) {
            @Override protected void updateState(World world) {}
            @Override protected void updateAnimation(World world) {}
            @Override public boolean isDeflecting(float xf, float yf, float zf) { return false; }
        };
        boss.radius = 1.5f;
        // Integer division pairs up the values, so an odd trailing value is dropped.
        boss.path = new PrimitiveEntity[pathXY.length / 2];
        for (int i = 0; i < boss.path.length; i++) {
            boss.path[i] = new PrimitiveEntity();
            boss.path[i].origin = new Vector3f(pathXY[i * 2], pathXY[i * 2 + 1], 0);
        }
        return boss;
    }

    @Test
    public void warpPutsTheEnemyAtTheGivenPosition() {
        EnemyCreep creep = new EnemyCreep(1);
        creep.warp(10 << 16, 20 << 16, 90f);
        assertEquals(10 << 16, creep.x);
        assertEquals(20 << 16, creep.y);

        EnemyBoss boss = boss(0, 0);
        boss.warp(30 << 16, 5 << 16, 90f);
        assertEquals(30 << 16, boss.x);
        assertEquals(5 << 16, boss.y);
    }

    @Test
    public void theBossWalksToEveryPathEdgeInTurn() {
        EnemyBoss boss = boss(0, 0, 10, 0, 10, 10, 0, 10);
        // With four edges the targeted index runs 1, 2, 3 and then back to 0, which is why the
        // expected value is i % 4.
        for (int i = 1; i <= 4; i++) {
            // Standing on the edge it targets, it takes the next one.
            PrimitiveEntity at = boss.path[boss.targetPathIndex];
            boss.xf = at.origin.x;
            boss.yf = at.origin.y;
            // No world is passed; the boss's position alone decides the next edge here.
            boss.targetNextPathEdge(null);
            assertEquals(i % 4, boss.targetPathIndex);
        }

        // A path of one edge keeps that edge.
        EnemyBoss still = boss(5, 5);
        still.xf = 5;
        still.yf = 5;
        still.targetNextPathEdge(null);
        assertEquals(0, still.targetPathIndex);
        // Edge x 5 in 16.16 is 5 << 16 = 327680, so the single edge stays targeted and is also
        // converted into targetX.
        assertEquals(5 << 16, still.targetX);
    }
}
