package app.animation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Grupo de animadores, animações dentro do grupo serão executadas em conjunto ou uma após a outra.
 */
public final class AnimatorGroup extends Animator2 {

    /**
     * Children started by this group and not yet ended: added when a child is started, removed by
     * NodeEndListener.
     */
    private ArrayList<Animator2> playingAnimators = new ArrayList<Animator2>();

    /**
     * One Node per animator; Builder reuses the existing node when an animator is added again.
     */
    private HashMap<Animator2, Node> nodeByAnimator = new HashMap<Animator2, Node>();

    private ArrayList<Node> nodes = new ArrayList<Node>();

    /**
     * nodes in dependency order, rebuilt by sortNodes only while needsSort is set.
     */
    private ArrayList<Node> sortedNodes = new ArrayList<Node>();

    /**
     * Set by play and the play helpers whenever the graph may have changed.
     */
    private boolean needsSort = true;

    private NodeEndListener endListener = null;

    boolean cancelled = false;

    private boolean started = false;

    private long startDelay = 0l;

    private ValueAnimator2 delayAnimator = null;

    /**
     * Stays -1 until setDuration is called; only zero or greater values are stored after that.
     */
    private long duration = -1L;

    private static class Dependency {
        public Node node;
        // The dependency rule: 0 = released when the node's animation starts, 1 = when it ends
        public int rule;

        /**
         * Constructs and initializes a Dependency object with the given parameters.
         *
         * @param node The node that the referenced animation relies on
         * @param rule The rule that the referenced animation relies on
         *
         */
        public Dependency(Node node, int rule){
            this.node = node;
            this.rule = rule;
        }
    }

    /**
     * Listens on a prerequisite's animator and releases one pending dependency of node. start()
     * creates one for each dependency.
     */
    private static class DependencyListener implements AnimatorListener {

        private AnimatorGroup group;
        private Node node;
        // The rule that the animation node listens to.
        private int rule;

        /**
         * Constructs and initializes a DependencyListener object with the given parameters.
         *
         * @param group The AnimatorGroup that the node belongs to
         * @param node The node whose pending dependency this listener releases
         * @param rule The rule of the dependency to release
         *
         */
        public DependencyListener(AnimatorGroup group, Node node, int rule){
            this.group = group;
            this.node = node;
            this.rule = rule;
        }

        private void releaseDependency(Animator2 animation) {
            // After a cancel, no further dependents are started.
            if (group.cancelled) {
                return;
            }

            Dependency dependencyToRemove = null;
            int numDependencies = node.pendingDependencies.size();
            for (int i = 0; i < numDependencies; ++i) {
                Dependency dependency = node.pendingDependencies.get(i);
                // Matches on both rule and animator, so a node that waits on one animator's start
                // and also its end keeps the other entry.
                if (dependency.rule == rule && dependency.node.animator == animation) {
                    dependencyToRemove = dependency;
                    // Only a listener that found its match detaches; otherwise it stays attached.
                    animation.removeListener(this);
                    break;
                }
            }
            // remove(null) changes nothing when no entry matched.
            node.pendingDependencies.remove(dependencyToRemove);
            // The node starts only once its last pending dependency is released.
            if (node.pendingDependencies.size() == 0) {
                node.animator.start();
                group.playingAnimators.add(node.animator);
            }
        }

        @Override
        public void onAnimationStart(Animator2 animation) {
            if (rule == 0) {
                releaseDependency(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator2 animation) {
            if (rule == 1) {
                releaseDependency(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator2 animation) {

        }

    }

    /**
     * One shared instance sits on every child animator. It marks the node done and reports the
     * group's end once all sorted nodes are done.
     */
    private class NodeEndListener implements AnimatorListener {

        private AnimatorGroup group;

        /**
         * Constructs and initializes a NodeEndListener with the given AnimatorGroup
         *
         * @param group AnimatorGroup to be listening to
         */
        NodeEndListener(AnimatorGroup group) {
            this.group = group;
        }

        @Override
        public void onAnimationStart(Animator2 animation) {
            // not used
        }

        // when a node ends its animation, removes itself as listener
        @Override
        public void onAnimationEnd(Animator2 animation) {
            animation.removeListener(this);
            // Relies on the animator belonging to this group; an unknown animator gives a null
            // node here.
            AnimatorGroup.this.playingAnimators.remove(animation);
            Node animatorNode = group.nodeByAnimator.get(animation);
            animatorNode.done = true;
            // A cancelled group still marks nodes done but reports no end.
            if(AnimatorGroup.this.cancelled) {
                return;
            }else {
                boolean allDone = true;
                ArrayList<Node> sortedNodes = group.sortedNodes;
                int numSortedNodes = sortedNodes.size();
                for (int i = 0; i < numSortedNodes; ++i) {
                    Node node = sortedNodes.get(i);
                    if (!node.done) {
                        allDone = false;
                        break;
                    }
                }
                if (allDone) {
                    // If this was the last child animation to end, then notify listeners that this
                    // AnimatorGroup has ended
                    if (listeners != null) {
                        // Listeners are called from a copy, so one that removes itself during
                        // onAnimationEnd does not disturb the loop.
                        ArrayList<AnimatorListener> tmpListeners =
                                (ArrayList<AnimatorListener>)listeners.clone();
                        int numListeners = tmpListeners.size();
                        for (int i = 0; i < numListeners; ++i) {
                            tmpListeners.get(i).onAnimationEnd(group);
                        }
                    }
                    group.started = false;
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator2 animation) {
            // not used
        }

    }

    /**
     * A vertex of the graph. dependencies are what this node waits on, prerequisites are the
     * distinct nodes among them and are emptied by sortNodes, and dependents are the nodes waiting
     * on this one.
     */
    private static class Node implements Cloneable {

        public Animator2 animator;

        public ArrayList<Dependency> dependencies = null;

        public ArrayList<Dependency> pendingDependencies = null;

        public ArrayList<Node> prerequisites = null;

        public ArrayList<Node> dependents = null;

        public boolean done = false;


        public Node(Animator2 animation) {
            this.animator = animation;
        }

        @Override
        public Node clone() {
            try {
                // super.clone keeps the same list references, so copy() replaces them before the
                // clone is used.
                Node node = (Node) super.clone();
                // Each clone gets its own animator copy, which copy() then uses as the new map
                // key.
                node.animator = animator.copy();
                return node;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError();
            }
        }

        public void addDependency(Dependency dependency) {
            if (dependencies == null) {
                dependencies = new ArrayList<Dependency>();
                // prerequisites is created together with dependencies, so it is non-null whenever
                // dependencies is.
                prerequisites = new ArrayList<Node>();
            }
            dependencies.add(dependency);
            // A prerequisite is listed once even if several dependencies point to it. dependents
            // gets one entry for each dependency.
            if (!prerequisites.contains(dependency.node)) {
                prerequisites.add(dependency.node);
            }
            Node dependencyNode = dependency.node;
            if (dependencyNode.dependents == null) {
                dependencyNode.dependents = new ArrayList<Node>();
            }
            dependencyNode.dependents.add(this);
        }

    }

    /**
     * Adds ordering rules relative to the animator passed to play(); calls can be chained on the
     * same Builder.
     */
    public class Builder {
        private Node node;

        Builder(Animator2 anim) {
            node = nodeByAnimator.get(anim);
            if (node == null) {
                node = new Node(anim);
                nodeByAnimator.put(anim, node);
                nodes.add(node);
            }
        }

        /**
         * Makes the animation dependentAnim start once the animation of this Builder
         * has ended.
         */
        public Builder then(Animator2 dependentAnim) {

            // The dependent animator is added to the group if it is not already there.
            Node dependentNode = nodeByAnimator.get(dependentAnim);
            if (dependentNode == null) {
                dependentNode = new Node(dependentAnim);
                nodeByAnimator.put(dependentAnim, dependentNode);
                nodes.add(dependentNode);
            }
            // Rule 1: the dependent waits for this Builder's animator to end.
            Dependency dependency = new Dependency(node, 1);

            dependentNode.addDependency(dependency);

            return this;
        }

        /**
         * Makes the animation dependentAnim start once the animation of this Builder
         * has started.
         */
        public Builder before(Animator2 dependentAnim) {
            Node dependentNode = nodeByAnimator.get(dependentAnim);
            if (dependentNode == null){
                dependentNode = new Node(dependentAnim);
                nodeByAnimator.put(dependentAnim, dependentNode);
                nodes.add(dependentNode);
            }
            // Rule 0: the dependent waits for this Builder's animator to start.
            Dependency dependency = new Dependency(node, 0);

            dependentNode.addDependency(dependency);

            return this;
        }

    }


    @Override
    public Object clone(){
        // Returns the same deep copy as copy().
        return copy();
    }

    /**
     * Sets up this AnimatorGroup to start all of the supplied animations together.
     *
     * @param items The animations that will be played with this AnimatorGroup
     */
    public void playTogether(Animator2... items) {
        // Chains each item to the next with before(), so each starts when the previous one starts.
        // For A, B, C this gives B with A and C with B. An empty array adds nothing.
        if (items != null) {
            needsSort = true;
            if (items.length == 1) {
                // A single animation is just handed off to play()
                play(items[0]);
            } else {
                for (int i = 0; i < items.length - 1; ++i) {
                    play(items[i]).before(items[i+1]);
                }
            }
        }
    }

    /**
     * Sets up this AnimatorGroup to play each supplied animation after the previous one has ended.
     *
     * @param items The animations that will be played with this AnimatorGroup
     */
    public void playSequentially(Animator2... items) {
        if (items != null) {
            needsSort = true;
            // Needs at least one item, because an empty array throws
            // ArrayIndexOutOfBoundsException. Every later item gets a then() rule on the one
            // before it, so each starts when the previous one ends.
            Builder builder = play(items[0]);
            for (int i = 1; i < items.length; ++i) {
                builder.then(items[i]);
                builder = play(items[i]);
            }
        }
    }

    /**
     * Negative durations are not allowed
     *
     * @param duration The length of the animation, in milliseconds.
     * @return this AnimatorGroup object.
     */
    @Override
    public AnimatorGroup setDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration must be a value of zero or greater");
        }
        // Applies only to children already added; ones added later keep their own duration.
        for (Node node : nodes) {
            node.animator.setDuration(duration);
        }
        this.duration = duration;
        return this;
    }

    /**
     * This method creates a Builder object, or returns null for a null animation
     *
     * @param anim The animation the Builder's dependencies refer to
     */
    public Builder play(Animator2 anim) {
        // A null animation yields null, so chaining a call on the result throws
        // NullPointerException.
        if (anim != null) {
            needsSort = true;
            return new Builder(anim);
        }
        return null;
    }

    /**
     * Starts the animations of this group, the root ones after the startDelay.
     *
     */
    @Override
    public void start() {
        cancelled = false;
        started = true;
        // First, sort the nodes (if necessary). This will ensure that sortedNodes
        // contains the animation graph in the correct order.
        sortNodes();

        int numSortedNodes = sortedNodes.size();
        // Remove the listeners left on the child animations by a previous start.
        for (int i = 0; i < numSortedNodes; ++i) {
            Node node = sortedNodes.get(i);
            ArrayList<AnimatorListener> tempListeners = node.animator.getListeners();
            if (tempListeners != null && tempListeners.size() > 0) {
                // Iterates over a copy, because removing from the live list while looping over it
                // would fail.
                ArrayList<AnimatorListener> copyOfTempListeners =
                        new ArrayList<AnimatorListener>(tempListeners);
                for (AnimatorListener listener : copyOfTempListeners) {
                    // Only this group's own listener types are removed; listeners the caller
                    // attached stay.
                    if (listener instanceof DependencyListener ||
                            listener instanceof NodeEndListener) {
                        node.animator.removeListener(listener);
                    }
                }
            }
        }

        // This category of animations are referred to as the root nodes as they have no dependencies.
        ArrayList<Node> rootNodes = new ArrayList<Node>();

        for (int i = 0; i < numSortedNodes; ++i) {
            Node node = sortedNodes.get(i);
            // Created once and reused across starts.
            if (endListener == null) {
                endListener = new NodeEndListener(this);
            }
            if (node.dependencies == null || node.dependencies.size() == 0) {
                rootNodes.add(node);
            } else {
                int numDependencies = node.dependencies.size();
                for (int j = 0; j < numDependencies; ++j) {
                    Dependency dependency = node.dependencies.get(j);
                    // One DependencyListener for each dependency, attached to the prerequisite's
                    // animator.
                    dependency.node.animator.addListener(
                            new DependencyListener(this, node, dependency.rule));
                }
                // A fresh copy on each start: releases consume pendingDependencies while
                // dependencies stays intact for the next start.
                node.pendingDependencies = (ArrayList<Dependency>) node.dependencies.clone();
            }
            node.animator.addListener(endListener);
        }

        // Now that all dependencies are set up, start the animations that should be started.
        if (startDelay <= 0) {
            for(Node node: rootNodes) {
                // With no delay, root nodes start before the group's own onAnimationStart
                // listeners are called.
                node.animator.start();
                playingAnimators.add(node.animator);
            }
        } else {
            // Set up a ValueAnimator to do the timing for us to start the animations
            delayAnimator = ValueAnimator2.ofFloat(0f, 1f);
            delayAnimator.setDuration(startDelay);
            delayAnimator.addListener(new TimingListener() {
                boolean done = false;
                @Override
                public void onTimingUpdate(Animator2 animation) {
                    if (!done) {
                        for (int i = 0; i < rootNodes.size(); ++i) {
                            Node node = rootNodes.get(i);
                            node.animator.start();
                            playingAnimators.add(node.animator);
                        }
                    }
                }
            });
            delayAnimator.start();
        }
        if (listeners != null) {
            ArrayList<AnimatorListener> tmpListeners =
                    (ArrayList<AnimatorListener>) listeners.clone();
            int numListeners = tmpListeners.size();
            for (int i = 0; i < numListeners; ++i) {
                tmpListeners.get(i).onAnimationStart(this);
            }
        }
        // With a start delay set, an empty group sends no end event from here.
        if (nodes.size() == 0 && startDelay == 0) {
            // Handle unusual case where empty AnimatorSet is started - should send out
            // end event immediately since the event will not be sent out at all otherwise
            started = false;
            if (listeners != null) {
                ArrayList<AnimatorListener> tmpListeners =
                        (ArrayList<AnimatorListener>) listeners.clone();
                int numListeners = tmpListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    tmpListeners.get(i).onAnimationEnd(this);
                }
            }
        }

    }

    /**
     * Level-by-level topological sort that starts from the nodes with no dependencies.
     */
    private void sortNodes() {
        if (needsSort) {
            sortedNodes.clear();
            ArrayList<Node> roots = new ArrayList<Node>();
            int numNodes = nodes.size();
            for (int i = 0; i < numNodes; ++i) {
                Node node = nodes.get(i);
                // Reset so NodeEndListener waits for every node again.
                node.done = false;
                if(node.dependencies == null || node.dependencies.size() == 0) {
                    roots.add(node);
                }
            }
            // Traverse all the nodes to find out the sortedNodes for the whole animation graph, starting from
            // the roots
            ArrayList<Node> tmpRoots = new ArrayList<Node>();
            while (roots.size() > 0) {
                int numRoots = roots.size();
                for (int i = 0; i < numRoots; ++i) {
                    Node root = roots.get(i);
                    sortedNodes.add(root);
                    if (root.dependents != null) {
                        int numDependents = root.dependents.size();
                        for (int j = 0; j < numDependents; ++j) {
                            Node node = root.dependents.get(j);
                            // Removing consumes prerequisites; the else branch refills them before
                            // the next start.
                            node.prerequisites.remove(root);
                                if(node.prerequisites.size() == 0){
                                tmpRoots.add(node);
                            }
                        }
                    }
                }
                roots.clear();
                roots.addAll(tmpRoots);
                tmpRoots.clear();
            }

            needsSort = false;
            // Nodes on a cycle never lose all their prerequisites, so they never enter
            // sortedNodes. Example: A then B plus B then A gives 0 sorted against 2 nodes.
            if (sortedNodes.size() != numNodes) {
                throw new IllegalStateException("Circular dependencies cannot exist"
                        + " in AnimatorSet");
            }
        } else {
            // Doesn't need sorting, but the prerequisites emptied by the last sort
            // have to be filled in again
            int numNodes = nodes.size();
            for (int i = 0; i < numNodes; ++i) {
                Node node = nodes.get(i);
                if (node.dependencies != null && node.dependencies.size() > 0) {
                    int numDependencies = node.dependencies.size();
                    for (int j = 0; j < numDependencies; ++j) {
                        Dependency dependency = node.dependencies.get(j);
                        if (node.prerequisites == null){
                            node.prerequisites = new ArrayList<Node>();
                        }
                        if (!node.prerequisites.contains(dependency.node)) {
                            node.prerequisites.add(dependency.node);
                        }
                    }
                }
                // Reset so NodeEndListener waits for every node again.
                node.done = false;
            }
        }
    }

    @Override
    public AnimatorGroup copy() {
        AnimatorGroup anim = (AnimatorGroup) super.copy();
        // Every collection is replaced so the copy holds no node or list of this group.
        anim.needsSort = true;
        anim.cancelled = false;
        anim.started = false;
        anim.endListener = null;
        anim.delayAnimator = null;
        anim.playingAnimators = new ArrayList<Animator2>();
        anim.nodeByAnimator = new HashMap<Animator2, Node>();
        anim.nodes = new ArrayList<Node>();
        anim.sortedNodes = new ArrayList<Node>();
        HashMap<Node, Node> clonesMap = new HashMap<Node, Node>();
        for(Node node: nodes) {
            Node newNode = node.clone();
            clonesMap.put(node, newNode);
            anim.nodes.add(newNode);
            anim.nodeByAnimator.put(newNode.animator, newNode);
            // Node.clone kept the original's lists and done flag; they are cleared here and the
            // lists rebuilt from clonesMap below.
            newNode.done = false;
            newNode.dependents = null;
            newNode.dependencies = null;
            newNode.pendingDependencies = null;
            newNode.prerequisites = null;
            ArrayList<AnimatorListener> clonedListeners =
                    newNode.animator.getListeners();
            if (clonedListeners != null) {
                ArrayList<AnimatorListener> listenersToRemove = null;
                for (AnimatorListener listener : clonedListeners) {
                    // Any NodeEndListener is removed from the cloned animator. DependencyListeners
                    // left behind are stripped by start().
                    if (listener instanceof NodeEndListener) {
                        if (listenersToRemove == null) {
                            listenersToRemove = new ArrayList<AnimatorListener>();
                        }
                        listenersToRemove.add(listener);
                    }
                }
                if (listenersToRemove != null) {
                    for (AnimatorListener listener: listenersToRemove) {
                        clonedListeners.remove(listener);
                    }
                }
            }
        }

        // Now that we've cloned all of the nodes, we're ready to walk through their
        // dependencies, mapping the old dependencies to the new nodes
        for (Node node : nodes) {
            Node newNode = clonesMap.get(node);
            if (node.dependencies != null) {
                for (Dependency prereq : node.dependencies) {
                    // The first pass put every node into clonesMap, so each prerequisite maps to
                    // its clone.
                    Node clonedPrereqNode = clonesMap.get(prereq.node);
                    Dependency clonedPrereq = new Dependency(clonedPrereqNode, prereq.rule);
                    newNode.addDependency(clonedPrereq);
                }
            }
        }

        return anim;
    }

}
