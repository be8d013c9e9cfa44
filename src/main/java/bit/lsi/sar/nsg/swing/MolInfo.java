/*
 * Pairs one molecule with one or two targets and supplies potency and selectivity values for
 * tables. A null second target makes a potency-only record: the second-target getters then return
 * an empty string or 0, and getTargets has one element.
 */
package bit.lsi.sar.nsg.swing;

import bit.lsi.sar.nsg.Molecule;
import bit.lsi.sar.nsg.Potency;
import bit.lsi.sar.nsg.Target;

public class MolInfo {
	private Molecule mol;
	private Target t1,
			       t2;


	private double selectivity;
	private String selstring = "";

	private boolean hasSelectivity;



	public MolInfo(Molecule mol, Target t1, Target t2) {
		this.mol = mol;
		this.t1 = t1;
		this.t2 = t2;

		// t1 is never checked, so the first-target getters need a non-null t1 and a potency on mol
		// for it.
		if (t2 == null) {
			selectivity = 0;
			hasSelectivity = false;
		}
		else {
			hasSelectivity = true;
			// Selectivity and its label are computed once here; the label is the pSR text followed
			// by both potencies, as in "text (p1 : p2)".
			selectivity = mol.getpSR(this.t1, this.t2);
			selstring = Potency.pSRtext(selectivity) + " (" + mol.getPotency(t1).toString() + " : " + mol.getPotency(t2).toString() + ")";
		}

	}

	public String getTarget1Name() 	 { return t1.toString();          }
	public String getTarget2Name() 	 {
		if (hasSelectivity) return t2.toString();
		else                return "";
	}
	public double getPot1()        	 { return mol.getPotency(t1).getpKi();   }
	public double getPot2()        	 {
		if (hasSelectivity) return mol.getPotency(t2).getpKi();
		else                return 0.0;

	}

	public String getPot1String() 	 { return mol.getPotency(t1).toString();  }
	public String getPot2String() 	 {
		if (hasSelectivity) return mol.getPotency(t2).toString();
		else                return "";
	}

	public double getSelectivity()       	 { return selectivity;          }
	public String getSelectivityString() 	 { return selstring;            }


	public boolean hasSel() {
		return hasSelectivity;
	}

	public Target[] getTargets() {
		if (hasSelectivity) {
			Target [] ts = {t1, t2};
			return ts;
		}
		else {
			Target [] ts = {t1};
			return ts;
		}
	}


}
