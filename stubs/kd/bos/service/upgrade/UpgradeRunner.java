// Example that does the host upgrade run's part: creates each named service and prints its result.
package kd.bos.service.upgrade;

public class UpgradeRunner {

    public static void main(String[] args) throws Exception {
        for (String className : args) {
            IUpgradeService service = (IUpgradeService) Class.forName(className).getDeclaredConstructor().newInstance();
            UpgradeResult result = service.beforeExecuteSqlWithResult(null, null, "ai", null);
            System.out.println(className + " " + result.isSuccess() + " " + result.getErrorInfo());
        }
    }
}
