/*
 * Exercises AnimatorGroup's scheduling and copying, and Keyframe's value rules, under Robolectric,
 * moving time by idling the main looper for set numbers of milliseconds. Each child records
 * "name+" on start and "name-" on end into one shared list. The assertions therefore compare the
 * exact order of start and end events across the children and the group.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnimatorGroupTest {

    private final List<String> events = new ArrayList<>();

    private ValueAnimator2 child(String name, long duration) {
        ValueAnimator2 anim = ValueAnimator2.ofFloat(0f, 1f).setDuration(duration);
        anim.addListener(new Recorder(name));
        return anim;
    }

    private class Recorder implements AnimatorListener {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onAnimationStart(Animator2 animation) {
            events.add(name + "+");
        }

        @Override
        public void onAnimationEnd(Animator2 animation) {
            events.add(name + "-");
        }

        @Override
        public void onAnimationCancel(Animator2 animation) {
        }
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void thenAndBeforeStartChildrenInOrderAndTheGroupEndsLast() {
        ValueAnimator2 a = child("a", 100);
        ValueAnimator2 b = child("b", 100);
        ValueAnimator2 c = child("c", 300);
        AnimatorGroup group = new AnimatorGroup();
        group.play(a).then(b).before(c);
        group.addListener(new Recorder("group"));

        group.start();
        // At time 0 the roots a and c start, followed by the group's own start event; c starts
        // together with a, not after it.
        assertEquals(List.of("a+", "c+", "group+"), events);
        advance(100);
        assertEquals(List.of("a+", "c+", "group+", "a-", "b+"), events);
        advance(100);
        // At 200 ms a and b are done, but c, lasting 300 ms, is still running, so the group has
        // not ended.
        assertFalse(events.contains("group-"));
        advance(100);
        // The group ends at 300 ms, the longer of the two branches (a then b, 100 + 100 = 200; c
        // alone, 300), and only after its last child ends.
        assertEquals(List.of("b-", "c-", "group-"), events.subList(5, 8));
    }

    @Test
    public void startDelayHoldsTheRootsBack() throws Exception {
        AnimatorGroup group = new AnimatorGroup();
        group.play(child("a", 50));
        // Sets the private startDelay field by reflection, so renaming that field breaks this
        // test. The roots then start at exactly 200 ms, not at 199.
        java.lang.reflect.Field delay = AnimatorGroup.class.getDeclaredField("startDelay");
        delay.setAccessible(true);
        delay.setLong(group, 200);

        group.start();
        advance(199);
        assertTrue(events.isEmpty());
        advance(1);
        assertEquals(List.of("a+"), events);
    }

    @Test(expected = IllegalStateException.class)
    public void aCycleThrows() {
        ValueAnimator2 a = child("a", 10);
        ValueAnimator2 b = child("b", 10);
        AnimatorGroup group = new AnimatorGroup();
        group.play(a).then(b);
        // The second chain makes b precede a while the first makes a precede b, and start rejects
        // this cycle with IllegalStateException.
        group.play(b).then(a);
        group.start();
    }

    @Test
    public void copyIsAnIndependentGroup() {
        ValueAnimator2 a = child("a", 100);
        ValueAnimator2 b = child("b", 100);
        AnimatorGroup group = new AnimatorGroup();
        group.play(a).then(b);
        List<Animator2> started = new ArrayList<>();
        a.addListener(new TimingListener() {
            @Override
            public void onAnimationStart(Animator2 animation) {
                started.add(animation);
            }

            @Override
            public void onTimingUpdate(Animator2 animation) {
            }
        });

        // The copy is taken before setDuration(500), yet its run ends within 200 ms, so changes
        // made to the original after copying do not reach the copy.
        AnimatorGroup copy = group.copy();
        group.setDuration(500);
        copy.addListener(new Recorder("copy"));
        copy.start();
        advance(200);

        assertEquals(List.of("a+", "copy+", "a-", "b+", "b-", "copy-"), events);
        // The timing listener added to a fired once, and for a clone rather than for a itself. So
        // the copy carries cloned children with their listeners, while the original, never
        // started, stayed silent and received none of the copy's listeners.
        assertEquals(1, started.size());
        assertNotSame(a, started.get(0));
        assertTrue(group.getListeners() == null);
    }

    @Test
    public void aCopyOfAGroupThatRanRunsToItsEnd() {
        AnimatorGroup group = new AnimatorGroup();
        group.play(child("a", 100)).then(child("b", 100));
        group.start();
        advance(200);

        // Copying a group that has already finished still yields a group that plays both children
        // from the start.
        AnimatorGroup copy = group.copy();
        copy.addListener(new Recorder("copy"));
        events.clear();
        copy.start();
        advance(200);
        assertEquals(List.of("a+", "copy+", "a-", "b+", "b-", "copy-"), events);
    }

    @Test
    public void playTogetherStartsAllAtOnceAndPlaySequentiallyOneAfterAnother() {
        AnimatorGroup together = new AnimatorGroup();
        together.playTogether(child("a", 100), child("b", 100), child("c", 100));
        together.start();
        assertEquals(List.of("a+", "b+", "c+"), events);
        advance(100);

        events.clear();
        AnimatorGroup sequence = new AnimatorGroup();
        sequence.playSequentially(child("d", 100), child("e", 100), child("f", 100));
        sequence.start();
        assertEquals(List.of("d+"), events);
        advance(100);
        assertEquals(List.of("d+", "d-", "e+"), events);
        advance(100);
        assertEquals(List.of("d+", "d-", "e+", "e-", "f+"), events);
    }

    @Test
    public void anAnimationAddedAfterARunDoesNotEndTheGroupEarly() {
        AnimatorGroup group = new AnimatorGroup();
        group.play(child("a", 100));
        group.start();
        advance(100);

        group.play(child("b", 50));
        group.addListener(new Recorder("group"));
        events.clear();
        // The rerun includes both a (100 ms) and b (50 ms), so the group must wait for a even
        // though b, the newer child, ends first at 50 ms.
        group.start();
        advance(50);
        assertFalse(events.contains("group-"));
        advance(50);
        assertEquals(List.of("a-", "group-"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void keyframesTakeOnlyTheirExactTypeAndCopyWithAValue() {
        Keyframe f = Keyframe.ofFloat(0.5f);
        f.setValue(2.0);
        f.setValue(3);
        // A float keyframe ignores a Double and an Integer; only a Float sets its value.
        assertFalse(f.hasValue());
        f.setValue(2f);
        assertTrue(f.hasValue());
        assertEquals(2f, f.getValue());

        Keyframe i = Keyframe.ofInt(0.25f);
        i.setValue(4L);
        assertFalse(i.hasValue());
        i.setInterpolator(new LinearInterpolator());
        // Copying an int keyframe that has no value gives the copy the value 0, and its fraction
        // and the very same interpolator instance carry over.
        Keyframe copy = i.copy();
        assertTrue(copy.hasValue());
        assertEquals(0, copy.getValue());
        assertEquals(0.25f, copy.getFraction(), 0f);
        assertSame(i.getInterpolator(), copy.getInterpolator());
        copy.setValue(7);
        // Setting the copy's value leaves the original untouched, and the original reports 0 even
        // though its hasValue is false.
        assertEquals(0, i.getValue());
        assertEquals(7, Keyframe.ofIntValue(1f, 7).copy().getValue());
    }
}
