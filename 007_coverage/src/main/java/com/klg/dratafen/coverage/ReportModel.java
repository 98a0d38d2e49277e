/*
 * Builds a coverage report tree from a CoverageSnapshot: a root holds one node per package, each
 * package holds its classes, and each class holds its unfiltered methods. Totals roll up while the
 * tree is built. Each method node pushes its counts into its class through accumulate, and each
 * finished class pushes its totals into its package through add. The constructor's final
 * calcValues then sums the packages into the root. Package nodes are shared per package name
 * through the packages vector and attach themselves to the root when created. ReportNode also
 * serves as a Comparator that orders same-type sibling nodes by hit flag or by coverage ratio.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.options.DisplayDataOptions;

import java.util.Comparator;
import java.util.Vector;

public class ReportModel {
	/**
	 * Counter for package node numbers: each new ReportPackageNode takes the current value and
	 * increments it, so the first package gets 0 and the label "Package0".
	 */
	private int packageNum;
	private ReportNode root;
	/**
	 * Read once when the model is built, with true passed as the default;
	 * ReportMethodNode.toString uses it to decide whether method names include signatures.
	 */
	private boolean showMethodSigs = JPIniFileManager.getInstance().getIniBoolean(DisplayDataOptions.CATEGORY, DisplayDataOptions.SHOW_METHOD_SIGNATURES_KEY, true);
	/**
	 * Package nodes created so far; ReportClassNode searches this list by name so that each
	 * package name gets a single node.
	 */
	private Vector packages;

	public ReportModel(CoverageSnapshot snapshot) {
			root = new ReportNode(snapshot.getProgramName());
			packages = new Vector();
			final JPClass[] classes = snapshot.getClasses();
			for (int i=0; i<classes.length; i++) {
				// Null entries in the snapshot's class array are skipped.
				if (classes[i] != null) {
					// The result isn't kept, because the class node attaches itself to its package
					// node, which is already attached to root.
					new ReportClassNode(classes[i]);
				}
			}
			// This must run after the loop, because it only sums the package totals already stored
			// in root's children.
			root.calcValues();
	}

	public ReportNode getRoot() {
		return root;
	}

	/**
	 * Static base for every node type; the subclasses are inner classes because they use the
	 * model's packages, packageNum, root and showMethodSigs. As a Comparator, compare reads only
	 * justCalls from this instance and takes every count from the two arguments.
	 */
	static class ReportNode implements Comparator {
		Object userData;
		Vector children;
		ReportNode[] sortedArray;

		/**
		 * Hit flag: method nodes copy it from their source, classes and packages OR in their
		 * children's flags, and calcValues takes the maximum.
		 */
		int wasHit;
		int hitClasses;
		int totalClasses;
		int hit_methods;
		int total_methods;
		int hit_lines;
		int total_lines;
		/**
		 * Number of methods below this node whose line total wasn't -1;
		 * methods_with_condition_data counts the same for conditions.
		 */
		int methods_with_line_data;
		int hit_conditions;
		int total_conditions;
		int methods_with_condition_data;

		/**
		 * Counts read while the source method node is under filter(2); the unfiltered counts are
		 * kept in the fields above.
		 */
		int filteredHitLines, filteredTotalLines, filteredHitConditions, filteredTotalConditions;

		private boolean to_print;

		public boolean justCalls;

		public ReportNode(Object userData) {
			this.justCalls = true ;
			this.userData = userData;
			children = new Vector();
			to_print = true;
		}
		public Vector getChildren() {
			return children;
		}

		public void add(Object o) {
			children.addElement(o);
		}

		public boolean shouldPrint() {
			return to_print;
		}

		public String getLabel() {
			return "DefaultLabel";
		}

		public void setPrintable(boolean value) {
			to_print = value;
		}
                        
		/**
		 * Sums the children into this node; the model calls it once, on root, after every package
		 * is filled. Only wasHit and the line and method totals are zeroed first, and the other
		 * counters add onto whatever they already hold.
		 */
		public void calcValues() {
			ReportNode rn;
			

			wasHit = 0;
			total_lines = hit_lines = 0;
			total_methods = hit_methods = 0;
			for (int i=0; i<children.size(); i++) {
				rn = (ReportNode)children.elementAt(i);

				// This takes the maximum rather than OR, so children with flags 0 and 1 give the
				// root 1.
				wasHit = Math.max(wasHit,rn.wasHit);

				hitClasses += rn.hitClasses;
				totalClasses += rn.totalClasses;
				total_methods += rn.total_methods;
				hit_methods += rn.hit_methods;
				total_lines +=  rn.total_lines;
				filteredTotalLines +=  rn.filteredTotalLines;
				hit_lines +=  rn.hit_lines;
				filteredHitLines +=  rn.filteredHitLines;
				methods_with_line_data += rn.methods_with_line_data;
				total_conditions += rn.total_conditions;
				filteredTotalConditions +=  rn.filteredTotalConditions;
				hit_conditions +=  rn.hit_conditions;
				filteredHitConditions +=  rn.filteredHitConditions;
				methods_with_condition_data += rn.methods_with_condition_data;
			}
		}
		
		public final int compare (Object o1, Object o2) {
			/**                            
			 * @param o1 the first object to be compared.
			 * @param o2 the second object to be compared.
			 * @return   a negative integer, zero, or a positive integer as the
			 *           first argument is less than, equal to, or greater than the 
			 *		     second.  
			 */
			int x1;
			int x2;
			ReportNode report;
			boolean is_method=false;

			// Both arguments must be the same node type or a ClassCastException is thrown; other
			// ReportNode types, such as root, skip this check.
			report = (ReportNode) o1;
			
			if (o1 instanceof ReportPackageNode) 
			{
			  if (!(o2 instanceof ReportPackageNode)) {
				throw new ClassCastException("Packagenode needs Packagenode");
			  } 
			} else if (o1 instanceof ReportClassNode) {
			  if (!(o2 instanceof ReportClassNode)) {
				throw new ClassCastException("Classnode needs Classnode");
			  }

			} else if (o1 instanceof ReportMethodNode) {
			  if (o2 instanceof ReportMethodNode) {
				 is_method = true;
			  } else {
				throw new ClassCastException("Methodnode needs Methodnode");
			  }
			}
			
			
			
			// justCalls starts true, so unless it is cleared, nodes are ordered only by their
			// hit flags.
			if (justCalls) {
				return (report.wasHit == ((ReportNode) o2).wasHit) ? 0
					: (report.wasHit < ((ReportNode) o2).wasHit) ? -1 : 1;
			}
			// Ratios are scaled by 10000 so they can be compared in integer arithmetic: 3 of 4
			// methods hit gives 7500 and 1 of 2 gives 5000, so compare returns 1.
			if (!is_method) {
				// packages and classes are ranked by method coverage
				x1 = 10000 * report.hit_methods / report.total_methods;
				x2 = 10000 * (((ReportNode) o2).hit_methods) 
					   / (((ReportNode) o2).total_methods);
			} else {
				// methods are ranked by line coverage when both have line data
				if (report.total_lines > 0 && (((ReportNode) o2).total_lines) > 0) {
					x1 = 10000 * report.hit_lines / report.total_lines;
					x2 = 10000 * (((ReportNode) o2).hit_lines) 
					   / (((ReportNode) o2).total_lines);
				} else {
					// Without line data on both sides, equal hit flags give 0 and any difference
					// gives 1, whichever side was hit.
					return (report.wasHit == ((ReportNode) o2).wasHit) ? 0 : 1;
				}
			}
			// A zero second ratio ties with a zero first ratio, and any other first value ranks
			// higher.
			if (x2 == 0) {
				return (x1 == 0) ? 0 : 1;
			}
			return  (x1 == x2) ? 0 : (x1 < x2) ? -1 : 1;

		}
      }

	/**
	 * Node for one class. Its constructor finds or creates the package node, builds method nodes,
	 * and then hands itself to the package.
	 */
	public class ReportClassNode extends ReportNode {
		ReportClassNode(JPClass clazz) {
			super(clazz.getShortName());
     
			ReportPackageNode rpn = null;
			JPMethodNode jmn;

			// The super call stored the short name as userData; it is replaced by the JPClass,
			// which toString and getLabel cast back.
			userData = clazz;
			// Extract package name string
      		String pack = clazz.getPackage();
      		if (pack == null || pack.length() == 0) {
				// Classes with no package name share one package node named by the localized
				// "nopackage" label.
				pack = JPResourceManager.getInstance().getLabel("nopackage");
			}
			
      		// Find existing package node (if it exists)
      		for (int i=0; i<packages.size(); i++) {
				// This relies on ReportPackageNode.equals, which compares the stored name with
				// pack.toString().
				if (packages.get(i).equals(pack)) {
	  				rpn = (ReportPackageNode)packages.get(i);
				}
      		}
      		// If not already present, add new package node
      		if (rpn == null) {
				// The new node registers itself in packages and under root, so nothing more is
				// needed here.
				rpn = new ReportPackageNode(pack);
      		}

			Vector methods = clazz.getMethods();
			JPMethod meth;
			int len = methods.size();
			for (int i=0; i<len; i++) {
				if (methods.get(i) != null) {
					meth = (JPMethod)methods.get(i);
					jmn = (JPMethodNode)meth.node;
					// Filtered methods get no node and add nothing to the class totals.
					if(!jmn.isFiltered()) {
						new ReportMethodNode(this, jmn);
					}
				}
			}

			// This is done last so the package sees the class totals after every method has been
			// accumulated. The static type ReportClassNode selects
			// ReportPackageNode.add(ReportNode), which sums the counts, rather than the inherited
			// add(Object), which only stores the child.
			rpn.add(this);
		}

		public String toString() {
			if (userData == null)
        		return "";
			else
        		return ((JPClass)userData).getShortName();
		}

		public String getLabel() {
			if (userData == null)
				return "";
			else {
				return "Class" + ((JPClass)userData).getID();
			}
		}

		/**
		 * Called once per method node, from its constructor. A line or condition total of -1 means
		 * no data and is left out: methods with 10 and -1 lines give the class 10 lines and a
		 * methods_with_line_data of 1.
		 */
		public void accumulate(ReportNode child) {
			ReportMethodNode mchild = (ReportMethodNode)child;
        	wasHit |= mchild.wasHit;

			if (mchild.wasHit > 0) {
        		hit_methods++;
			}
			total_methods++;

        	if (mchild.total_lines > 0) {
				total_lines += mchild.total_lines;
				filteredTotalLines += mchild.filteredTotalLines;
        	}
			if (mchild.hit_lines > 0) {
				hit_lines += mchild.hit_lines;
				filteredHitLines += mchild.filteredHitLines;
			}
			methods_with_line_data += mchild.methods_with_line_data;

        	if (mchild.total_conditions > 0) {
				total_conditions += mchild.total_conditions;
				filteredTotalConditions += mchild.filteredTotalConditions;
        	}
			if (mchild.hit_conditions > 0) {
				hit_conditions += mchild.hit_conditions;
				filteredHitConditions += mchild.filteredHitConditions;
			}

			methods_with_condition_data += mchild.methods_with_condition_data;


		}
	}

	/**
	 * Node for one package name; its constructor numbers it and registers it with the model and
	 * the root.
	 */
	class ReportPackageNode extends ReportNode {
		int nodenum;

		ReportPackageNode(String pname) {
			super(pname);
        		nodenum = packageNum++;
        		userData = pname;
        		// Registering here lets the next class with the same package name find this node.
        		packages.add(this);
        		root.add(this);
		}

		/**
		 * This overloads add(Object) rather than overriding it, so only calls with a
		 * ReportNode-typed argument reach this accumulation; the argument must be a
		 * ReportClassNode or the cast fails.
		 */
		public void add(ReportNode rn) {
			super.add(rn);
        		ReportClassNode crn = (ReportClassNode)rn;

        		// Accumulate class-level info
			totalClasses++;
        	// A class counts as hit when the OR of its methods' flags is positive.
        	if (crn.wasHit > 0) {
				hitClasses++;
        	}
			wasHit |= crn.wasHit;
			total_methods += crn.total_methods;
			hit_methods += crn.hit_methods;
			total_lines += crn.total_lines;
			filteredTotalLines += crn.filteredTotalLines;
			hit_lines += crn.hit_lines;
			filteredHitLines += crn.filteredHitLines;
			methods_with_line_data += crn.methods_with_line_data;
			total_conditions += crn.total_conditions;
			filteredTotalConditions += crn.filteredTotalConditions;
			hit_conditions += crn.hit_conditions;
			filteredHitConditions += crn.filteredHitConditions;
			methods_with_condition_data += crn.methods_with_condition_data;

		}
		public String getLabel() {
			return "Package" + nodenum;
		}

		public String toString() {
			String str = (userData == null) ? "" : userData.toString();
			return (str.length() > 0) ? str : JPResourceManager.getInstance().getLabel("nopackage");
		}

		/**
		 * Compares the package name with the other object's text, so both a plain String and a
		 * package node with the same name match.
		 */
		public boolean equals(Object obj)  {
			return userData.equals(obj.toString());
		}
   }

	/**
	 * Node for one method; its constructor copies unfiltered and filtered counts from the source
	 * and feeds them into the parent class.
	 */
	public class ReportMethodNode extends ReportNode {
		ReportMethodNode(ReportClassNode parent, JPMethodNode source) {
        		super(source.getMethod().getPlainName(true));
			// Any filter is cleared first so that the first set of counts is unfiltered.
			source.resetFilter();
        		userData = source;
        		wasHit = source.wasHit();
        		total_lines = source.getTotalLines();
        		hit_lines = source.getHitLines();
        		// A total of -1 marks a method without line data, and such methods aren't counted
        		// here.
        		methods_with_line_data = ((total_lines == -1) ? 0 : 1);
        		total_conditions = source.getTotalConditionCount();
        		hit_conditions = source.getHitConditionCount();
        		methods_with_condition_data = ((total_conditions == -1) ? 0 : 1);
			// Counts read under filter(2) go into the filtered fields; resetFilter afterwards
			// leaves the source unfiltered.
			source.filter(2);
			filteredTotalLines = source.getTotalLines();
			filteredHitLines = source.getHitLines();
			filteredTotalConditions = source.getTotalConditionCount();
			filteredHitConditions = source.getHitConditionCount();
			source.resetFilter();
			// The class totals come only from accumulate; add just stores the child.
			parent.accumulate(this);
			parent.add(this);
		}

		/**
		 * Two method nodes are equal when their display text matches, and that text depends on
		 * showMethodSigs.
		 */
		public boolean equals(Object o) {
			return toString().equals(o.toString());
		}

		public String toString() {
			if (userData == null) {
				return "";
			} else {
				return ((JPMethodNode)userData).getMethod().
					getPlainName(showMethodSigs);
			}
		}

		public String getLabel() {
			if(this.userData == null) {
				return "";
			} else {
				JPMethodNode mn = (JPMethodNode)userData;
				return "Method" + mn.getMethod().getID();
			}
		}
	}
}
