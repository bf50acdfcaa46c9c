package rollout;

public abstract class AssignmentBase {
	/**
	 * Assigned in the static block, so encoder registration runs once, when this class is first
	 * initialized.
	 */
	public static final int version;

	static {
		version = 0;
		// registers the encoder for both the base type and its concrete implementation
		ha.a_2 builder = new ia.d_2();
		Class<AssignmentBase> type = AssignmentBase.class;
		AssignmentEncoder encoder = AssignmentEncoder.INSTANCE;
		builder.a(type, encoder);
		builder.a(RolloutAssignment.class, encoder);
	}
}
