package com.zenvolio.service.geofence.jsi.rtree;

import com.zenvolio.service.geofence.jsi.SpatialIndex;
import com.zenvolio.service.model.geofence.BoundingBox;
import com.zenvolio.service.model.geofence.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import gnu.trove.procedure.TIntProcedure;

/**
 * An R-tree (Guttman, quadratic split). Nodes hold between MinNodeEntries and MaxNodeEntries
 * entries; deleting an entry that leaves a node under-full removes that node and inserts its
 * remaining entries again.
 */
public class RTree implements SpatialIndex {

	private static final int DEFAULT_MAX_NODE_ENTRIES = 50;

	private int maxNodeEntries = DEFAULT_MAX_NODE_ENTRIES;
	private int minNodeEntries = DEFAULT_MAX_NODE_ENTRIES / 2;

	private Node root = new Node(true);
	private int size;

	/** One entry of a node: the bounds of a child node, or of a stored id in a leaf. */
	private static final class Entry {
		final BoundingBox bounds;
		final int id;
		final Node child;

		Entry(BoundingBox bounds, int id, Node child) {
			this.bounds = bounds;
			this.id = id;
			this.child = child;
		}
	}

	private static final class Node {
		final boolean leaf;
		final List<Entry> entries = new ArrayList<Entry>();
		Node parent;

		Node(boolean leaf) {
			this.leaf = leaf;
		}

		BoundingBox bounds() {
			BoundingBox b = new BoundingBox();
			for (Entry e : entries) {
				b.expandTo(e.bounds);
			}
			return b;
		}
	}

	@Override
	public void init(Properties props) {
		if (props != null) {
			maxNodeEntries = parse(props.getProperty("MaxNodeEntries"), DEFAULT_MAX_NODE_ENTRIES);
			minNodeEntries = parse(props.getProperty("MinNodeEntries"), maxNodeEntries / 2);
		}
		if (maxNodeEntries < 2) {
			maxNodeEntries = DEFAULT_MAX_NODE_ENTRIES;
		}
		if (minNodeEntries < 1 || minNodeEntries > maxNodeEntries / 2) {
			minNodeEntries = maxNodeEntries / 2;
		}
		root = new Node(true);
		size = 0;
	}

	private static int parse(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int size() {
		return size;
	}

	@Override
	public void add(BoundingBox bounds, int id) {
		insert(new Entry(bounds.copy(), id, null), 0);
		size++;
	}

	/**
	 * Inserts the entry at the given height above the leaves (0 = into a leaf).
	 */
	private void insert(Entry entry, int level) {
		Node node = chooseNode(entry.bounds, level);
		node.entries.add(entry);
		if (entry.child != null) {
			entry.child.parent = node;
		}
		Node split = node.entries.size() > maxNodeEntries ? split(node) : null;
		adjustTree(node, split);
	}

	private int height(Node node) {
		int h = 0;
		while (!node.leaf) {
			node = node.entries.get(0).child;
			h++;
		}
		return h;
	}

	private Node chooseNode(BoundingBox bounds, int level) {
		Node node = root;
		int nodeLevel = height(root);
		while (nodeLevel > level) {
			Entry best = null;
			double bestEnlargement = 0;
			double bestArea = 0;
			for (Entry e : node.entries) {
				double area = area(e.bounds);
				double enlargement = area(union(e.bounds, bounds)) - area;
				if (best == null || enlargement < bestEnlargement
						|| (enlargement == bestEnlargement && area < bestArea)) {
					best = e;
					bestEnlargement = enlargement;
					bestArea = area;
				}
			}
			node = best.child;
			nodeLevel--;
		}
		return node;
	}

	/**
	 * Walks up from node, refreshing the bounds held for each node in its parent and placing the
	 * node created by a split next to it.
	 */
	private void adjustTree(Node node, Node split) {
		while (true) {
			Node parent = node.parent;
			if (parent == null) {
				if (split != null) {
					Node newRoot = new Node(false);
					newRoot.entries.add(new Entry(node.bounds(), 0, node));
					newRoot.entries.add(new Entry(split.bounds(), 0, split));
					node.parent = newRoot;
					split.parent = newRoot;
					root = newRoot;
				}
				return;
			}
			replaceChildBounds(parent, node);
			Node parentSplit = null;
			if (split != null) {
				parent.entries.add(new Entry(split.bounds(), 0, split));
				split.parent = parent;
				if (parent.entries.size() > maxNodeEntries) {
					parentSplit = split(parent);
				}
			}
			node = parent;
			split = parentSplit;
		}
	}

	private static void replaceChildBounds(Node parent, Node child) {
		for (int i = 0; i < parent.entries.size(); i++) {
			if (parent.entries.get(i).child == child) {
				parent.entries.set(i, new Entry(child.bounds(), 0, child));
				return;
			}
		}
	}

	/**
	 * Quadratic split: the two entries that would waste the most area together seed the two
	 * groups; each other entry goes where it enlarges the group least.
	 */
	private Node split(Node node) {
		List<Entry> remaining = new ArrayList<Entry>(node.entries);
		node.entries.clear();
		Node sibling = new Node(node.leaf);

		int seedA = 0;
		int seedB = 1;
		double worst = -Double.MAX_VALUE;
		for (int i = 0; i < remaining.size(); i++) {
			for (int j = i + 1; j < remaining.size(); j++) {
				BoundingBox a = remaining.get(i).bounds;
				BoundingBox b = remaining.get(j).bounds;
				double waste = area(union(a, b)) - area(a) - area(b);
				if (waste > worst) {
					worst = waste;
					seedA = i;
					seedB = j;
				}
			}
		}
		Entry a = remaining.get(seedA);
		Entry b = remaining.get(seedB);
		remaining.remove(seedB);
		remaining.remove(seedA);
		addTo(node, a);
		addTo(sibling, b);
		BoundingBox boundsA = a.bounds.copy();
		BoundingBox boundsB = b.bounds.copy();

		while (!remaining.isEmpty()) {
			// A group that needs all the rest to reach the minimum takes them.
			if (node.entries.size() + remaining.size() == minNodeEntries) {
				for (Entry e : remaining) {
					addTo(node, e);
				}
				break;
			}
			if (sibling.entries.size() + remaining.size() == minNodeEntries) {
				for (Entry e : remaining) {
					addTo(sibling, e);
				}
				break;
			}
			// Pick the entry with the strongest preference for one group.
			int pick = 0;
			double maxDiff = -1;
			for (int i = 0; i < remaining.size(); i++) {
				BoundingBox r = remaining.get(i).bounds;
				double dA = area(union(boundsA, r)) - area(boundsA);
				double dB = area(union(boundsB, r)) - area(boundsB);
				double diff = Math.abs(dA - dB);
				if (diff > maxDiff) {
					maxDiff = diff;
					pick = i;
				}
			}
			Entry e = remaining.remove(pick);
			double dA = area(union(boundsA, e.bounds)) - area(boundsA);
			double dB = area(union(boundsB, e.bounds)) - area(boundsB);
			boolean toA;
			if (dA != dB) {
				toA = dA < dB;
			} else if (area(boundsA) != area(boundsB)) {
				toA = area(boundsA) < area(boundsB);
			} else {
				toA = node.entries.size() <= sibling.entries.size();
			}
			if (toA) {
				addTo(node, e);
				boundsA.expandTo(e.bounds);
			} else {
				addTo(sibling, e);
				boundsB.expandTo(e.bounds);
			}
		}
		return sibling;
	}

	private static void addTo(Node node, Entry e) {
		node.entries.add(e);
		if (e.child != null) {
			e.child.parent = node;
		}
	}

	@Override
	public boolean delete(BoundingBox bounds, int id) {
		Node leaf = findLeaf(root, bounds, id);
		if (leaf == null) {
			return false;
		}
		for (int i = 0; i < leaf.entries.size(); i++) {
			Entry e = leaf.entries.get(i);
			if (e.id == id && e.bounds.equals(bounds)) {
				leaf.entries.remove(i);
				break;
			}
		}
		size--;
		condenseTree(leaf);
		// A root with a single child is replaced by that child.
		while (!root.leaf && root.entries.size() == 1) {
			root = root.entries.get(0).child;
			root.parent = null;
		}
		return true;
	}

	private Node findLeaf(Node node, BoundingBox bounds, int id) {
		if (node.leaf) {
			for (Entry e : node.entries) {
				if (e.id == id && e.bounds.equals(bounds)) {
					return node;
				}
			}
			return null;
		}
		for (Entry e : node.entries) {
			if (e.bounds.contains(bounds)) {
				Node found = findLeaf(e.child, bounds, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Removes under-full nodes on the way up and inserts the ids below them again.
	 */
	private void condenseTree(Node node) {
		List<Node> eliminated = new ArrayList<Node>();
		while (node.parent != null) {
			Node parent = node.parent;
			if (node.entries.size() < minNodeEntries) {
				for (int i = 0; i < parent.entries.size(); i++) {
					if (parent.entries.get(i).child == node) {
						parent.entries.remove(i);
						break;
					}
				}
				node.parent = null;
				eliminated.add(node);
			} else {
				replaceChildBounds(parent, node);
			}
			node = parent;
		}
		for (Node n : eliminated) {
			reinsertAll(n);
		}
	}

	/** Inserts every id stored below the node again. */
	private void reinsertAll(Node node) {
		for (Entry e : node.entries) {
			if (node.leaf) {
				insert(e, 0);
			} else {
				reinsertAll(e.child);
			}
		}
	}

	@Override
	public void intersects(BoundingBox bounds, TIntProcedure procedure) {
		intersects(root, bounds, procedure);
	}

	private boolean intersects(Node node, BoundingBox bounds, TIntProcedure procedure) {
		for (Entry e : node.entries) {
			if (e.bounds.intersects(bounds)) {
				if (node.leaf) {
					if (!procedure.execute(e.id)) {
						return false;
					}
				} else if (!intersects(e.child, bounds, procedure)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void nearestN(Point point, TIntProcedure procedure, int n, float furthestDistance) {
		if (n <= 0) {
			return;
		}
		final List<float[]> found = new ArrayList<float[]>();
		collectNearest(root, point, furthestDistance, found);
		Collections.sort(found, new Comparator<float[]>() {
			@Override
			public int compare(float[] a, float[] b) {
				return Float.compare(a[0], b[0]);
			}
		});
		for (int i = 0; i < found.size(); i++) {
			float[] hit = found.get(i);
			if (i >= n && hit[0] > found.get(n - 1)[0]) {
				break;
			}
			if (!procedure.execute(((int) hit[1] << 16) | (int) hit[2])) {
				return;
			}
		}
	}

	/** Gathers {distance, high 16 bits of id, low 16 bits of id} of every entry within maxDistance of the point. */
	private void collectNearest(Node node, Point point, float maxDistance, List<float[]> found) {
		for (Entry e : node.entries) {
			float distance = e.bounds.distanceTo(point);
			if (distance > maxDistance) {
				continue;
			}
			if (node.leaf) {
				found.add(new float[] {distance, e.id >> 16, e.id & 0xFFFF});
			} else {
				collectNearest(e.child, point, maxDistance, found);
			}
		}
	}

	private static BoundingBox union(BoundingBox a, BoundingBox b) {
		return new BoundingBox(Math.min(a.minX, b.minX), Math.min(a.minY, b.minY),
				Math.max(a.maxX, b.maxX), Math.max(a.maxY, b.maxY));
	}

	private static double area(BoundingBox b) {
		return ((double) b.maxX - b.minX) * ((double) b.maxY - b.minY);
	}
}
