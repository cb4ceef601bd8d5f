package types;

/**
 * Maps the "other updates" menu ids to the
 * activity_type the server lists. Menu 30 (homework icon) is assignments, type 11 as in
 * AssignmentList; 31 (listening icon) is type 12; 32 (rhymes icon) is type 13 as in RhymesList;
 * 33 (important info icon) is type 14 as in ImportantInfoList.
 */
public final class TypeMapper {

    private TypeMapper() {
    }

    /**
     * Any other id gives 0, which requests no particular type and which CreateActivity refuses.
     */
    public static int toRequestType(int menuId) {
        switch (menuId) {
            case 30:
                return 11;
            case 31:
                return 12;
            case 32:
                return 13;
            case 33:
                return 14;
            default:
                return 0;
        }
    }
}
