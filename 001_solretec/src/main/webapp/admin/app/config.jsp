<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配置</title></head>
<body>
<h3>保存配置</h3>
<form method="post" action="<%=request.getContextPath()%>/config/saveConfig.act">
  用户名 <input type="text" name="username"><br>
  密码 <input type="password" name="userpwd"><br>
  <input type="submit" value="保存">
</form>
</body>
</html>
